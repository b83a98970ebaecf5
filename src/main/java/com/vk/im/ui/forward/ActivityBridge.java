package com.vk.im.ui.forward;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.vk.im.ui.bridges.ImActivities;

/**
 * The app's side of starting the IM screens: where a chat or the dialog list opens, and in which context.
 */
public interface ActivityBridge extends LaunchHelper {

    /**
     * The intent that opens a chat, pointed at the screen that shows it.
     */
    Intent prepareChatIntent(Intent intent, Context hostContext, boolean requestAnimation);

    /**
     * The intent that opens the dialog list, pointed at the screen that shows it.
     */
    Intent prepareDialogsIntent(Intent intent);

    final class Components {
        private Components() {
        }

        /**
         * The screen that takes the IM actions while the IM session is being restored: the dialog list's host.
         */
        public static final ComponentName messengerComponentName = ImActivities.Companion.getDialogsComponent();
    }
}
