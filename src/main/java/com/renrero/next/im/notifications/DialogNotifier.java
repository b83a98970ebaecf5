package com.renrero.next.im.notifications;

import android.content.Context;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.concurrent.ImExecutors;
import com.renrero.next.utils.L;

import java.util.concurrent.ExecutorService;

/**
 * Posts a dialog's notification for its new message, and takes it away once the dialog has no
 * unread message left. Runs on the executor NotificationQueue uses, until disabled.
 */
public final class DialogNotifier {
    private final ExecutorService executor;
    private boolean disabled;

    public DialogNotifier() {
        executor = ImExecutors.INSTANCE.getNotification2();
    }

    public final synchronized void disable() {
        disabled = true;
    }

    public final synchronized void postDialog(Context context, ImEngine imEngine, int dialogId, int msgId) {
        if (disabled) {
            return;
        }
        executor.submit(() -> {
            try {
                NotificationPoster.postDialogNotification(null, context, imEngine, dialogId, msgId);
            } catch (Throwable th) {
                L.e(th);
            }
        });
    }

    public final synchronized void postDialogUpdated(Context context, ImEngine imEngine, int dialogId, int unreadCount) {
        if (disabled || unreadCount != 0) {
            return;
        }
        executor.submit(new NotificationTask(context, dialogId, Integer.MAX_VALUE));
    }
}
