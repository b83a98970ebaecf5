/*
 * Queues NotificationTask jobs on the IM notification executor to update an existing message
 * notification. Once disable is called, later postNotification calls are dropped; both methods
 * share the instance lock.
 */
package com.renrero.next.im.notifications;

import android.content.Context;

import com.vk.im.engine.concurrent.ImExecutors;

import java.util.concurrent.ExecutorService;

public final class NotificationQueue {
    private final ExecutorService executor;
    private boolean disabled;

    public NotificationQueue() {
        executor = ImExecutors.INSTANCE.getNotification2();
    }

    public final synchronized void disable() {
        disabled = true;
    }

    public final synchronized void postNotification(Context context, int dialogId, int msgId) {
        if (disabled) {
            return;
        }
        executor.submit(new NotificationTask(context, dialogId, msgId));
    }
}
