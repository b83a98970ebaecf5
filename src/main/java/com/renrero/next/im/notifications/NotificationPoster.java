/*
 * Posts a notification for one incoming dialog message on the IM notification executor.
 * enqueuePost queues a job unless disable was called, and both methods hold the instance lock. The
 * job loads the dialog and message and skips outgoing or already-read messages. It then builds
 * NotifyData and shows it through MessageNotificationHelper. Failures inside the job are logged
 * and go no further.
 */
package com.renrero.next.im.notifications;

import android.content.Context;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.concurrent.ImExecutors;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.Msg;
import com.vk.pushes.notifications.MessageNotificationHelper;
import com.renrero.next.utils.L;

import java.util.concurrent.ExecutorService;

public final class NotificationPoster {
    private final ExecutorService executor;
    private boolean disabled;

    public NotificationPoster() {
        executor = ImExecutors.INSTANCE.getNotification2();
    }

    public static final void postDialogNotification(NotificationPoster instance, Context context, ImEngine imEngine, int dialogId, int msgId) throws Exception {
        DialogInfo notifyInfo = NotifyInfoLoader.INSTANCE.load(imEngine, dialogId, msgId);
        // A null result means the dialog or message could not be loaded, so nothing is shown.
        if (notifyInfo != null) {
            Dialog dialog = notifyInfo.getDialog();
            Msg msg = notifyInfo.getMsg();
            // Outgoing messages and messages the dialog already counts as read must not raise a
            // notification.
            if (msg.isOutgoing() || dialog.isRead(msg)) {
                return;
            }
            NotifyData notifyData = NotifyDataFactory.INSTANCE.create(context, notifyInfo);
            MessageNotificationHelper.showNotification(context, notifyData.getDialogId(), notifyData.getMsgId(), notifyData.getSenderName(), notifyData.getBody());
        }
    }

    public final synchronized void disable() {
        disabled = true;
    }

    public final synchronized void enqueuePost(Context context, ImEngine imEngine, int dialogId, int msgId) {
        if (disabled) {
            return;
        }
        // The job runs later on the executor, so a disable call after submission does not cancel
        // an already queued post.
        executor.submit(new Runnable() {
            @Override
            public final void run() {
                try {
                    postDialogNotification(NotificationPoster.this, context, imEngine, dialogId, msgId);
                } catch (Throwable th) {
                    L.e(th);
                }
            }
        });
    }
}
