package com.vk.im.ui.utils.ui_queue_task;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.UiThread;

/**
 * One step of a UiQueueTaskExecutor. It starts on the main thread in onExecute, does its work there
 * or in the background, and hands back a result or an error from any thread; the main thread then
 * delivers it to onSuccess or onError and the executor starts the next task. Nothing is delivered
 * once the task is cancelled.
 */
public abstract class UiQueueTask<R> {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UiQueueTaskExecutor executor;
    private volatile boolean cancelled;
    private boolean done;

    @UiThread
    protected abstract void onExecute();

    @UiThread
    protected void onSuccess(R result) {
    }

    @UiThread
    protected void onError(Throwable e) {
    }

    @UiThread
    protected void onCancel() {
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final void postResult(final R result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(result, null);
            }
        });
    }

    public final void postError(final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(null, error);
            }
        });
    }

    @UiThread
    final void execute(UiQueueTaskExecutor executor) {
        this.executor = executor;
        onExecute();
    }

    @UiThread
    final void cancel() {
        if (cancelled || done) {
            return;
        }
        cancelled = true;
        onCancel();
    }

    private void deliver(R result, Throwable error) {
        if (cancelled || done) {
            return;
        }
        done = true;
        if (error == null) {
            onSuccess(result);
        } else {
            onError(error);
        }
        if (executor != null) {
            executor.onDone(this);
        }
    }
}
