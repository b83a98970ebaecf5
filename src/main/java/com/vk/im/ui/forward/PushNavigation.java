package com.vk.im.ui.forward;

import android.content.Context;

/**
 * The app's notifications of messages.
 */
public interface PushNavigation {
    /**
     * Removes the notification of a dialog, as when the dialog is opened.
     */
    void cancelNotification(Context context, int id);
}
