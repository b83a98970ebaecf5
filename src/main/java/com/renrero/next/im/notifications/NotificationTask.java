/*
 * Runnable carrying one context, dialog id and message id, which asks MessageNotificationHelper to
 * update that message's notification. Any Throwable is caught and logged, so it does not leave the
 * job.
 */
package com.renrero.next.im.notifications;

import android.content.Context;

import com.vk.pushes.notifications.MessageNotificationHelper;
import com.renrero.next.utils.L;

final class NotificationTask implements Runnable {
    final Context context;
    final int dialogId;
    final int msgId;

    NotificationTask(Context context, int dialogId, int msgId) {
        this.context = context;
        this.dialogId = dialogId;
        this.msgId = msgId;
    }

    @Override
    public final void run() {
        try {
            MessageNotificationHelper.INSTANCE.updateNotification(context, dialogId, msgId, true);
        } catch (Throwable th) {
            L.e(th);
        }
    }
}
