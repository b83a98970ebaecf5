package com.renrero.next.im.notifications;

import android.content.Context;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.concurrent.ImExecutors;

/**
 * Posts a dialog's notification for its new message, and takes it away once the dialog has no
 * unread message left. Runs on the executor NotificationQueue uses, until disabled.
 */
public final class DialogNotifier {
    private final NotificationPoster poster = new NotificationPoster();
    private boolean disabled;

    public final synchronized void disable() {
        disabled = true;
        poster.disable();
    }

    public final void postDialog(Context context, ImEngine imEngine, int dialogId, int msgId) {
        poster.enqueuePost(context, imEngine, dialogId, msgId);
    }

    public final synchronized void postDialogUpdated(Context context, ImEngine imEngine, int dialogId, int unreadCount) {
        if (disabled || unreadCount != 0) {
            return;
        }
        ImExecutors.INSTANCE.getNotification2().submit(new NotificationTask(context, dialogId, Integer.MAX_VALUE));
    }
}
