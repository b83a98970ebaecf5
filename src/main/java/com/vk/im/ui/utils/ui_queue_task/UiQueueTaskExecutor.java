package com.vk.im.ui.utils.ui_queue_task;

import android.support.annotation.UiThread;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Runs UiQueueTasks one at a time, in the order they were added; the next starts when the one
 * before has delivered its result or error, or was cancelled.
 */
@UiThread
public final class UiQueueTaskExecutor {

    private final ArrayDeque<UiQueueTask<?>> queue = new ArrayDeque<>();
    private UiQueueTask<?> current;

    /** The payload names who queued the task; it is not used to run it. */
    public void add(Object payload, UiQueueTask<?> task) {
        queue.add(task);
        runNext();
    }

    /** Drops the tasks still waiting; the one running goes on. */
    public void clear() {
        queue.clear();
    }

    /** Drops the waiting tasks and cancels the one running. */
    public void cancel() {
        queue.clear();
        final UiQueueTask<?> task = current;
        current = null;
        if (task != null) {
            task.cancel();
        }
    }

    /** Drops or cancels every task of the given class, and goes on with the others. */
    public void cancelByType(Class<?> type) {
        for (Iterator<UiQueueTask<?>> it = queue.iterator(); it.hasNext(); ) {
            if (type.isInstance(it.next())) {
                it.remove();
            }
        }
        final UiQueueTask<?> task = current;
        if (type.isInstance(task)) {
            current = null;
            task.cancel();
            runNext();
        }
    }

    void onDone(UiQueueTask<?> task) {
        if (current == task) {
            current = null;
            runNext();
        }
    }

    private void runNext() {
        while (current == null && !queue.isEmpty()) {
            final UiQueueTask<?> task = queue.poll();
            current = task;
            task.execute(this);
        }
    }
}
