/*
 * Runs doInBackground for one task on the shared background executor and reports each stage to the
 * main thread by posting messages to a single static handler bound to the main looper. runTask
 * holds the task's lock for the whole run, so concurrent runs of one instance are serialized.
 * Cancellation only sets a flag, which is checked before the pre-execute stage, before
 * doInBackground and after it returns or throws; it never interrupts work in progress. The started
 * flag is set when execution begins and cleared on the main thread once a failure, cancellation or
 * result is handled.
 */
package com.vk.attachpicker.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vk.core.concurrent.ExecutorHolder;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask<Params, Progress, Result> {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize = cpuCount + 1;
    private static final int maximumPoolSize = 2 * cpuCount + 1;
    private static final Executor executor = ExecutorHolder.BackgroundExecutor;

    private static final InternalHandler handler = new InternalHandler();

    private final Object lock = new Object();
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private AtomicBoolean started = new AtomicBoolean(false);

    protected void onPreExecute() {}

    protected abstract Result doInBackground(Params... params) throws Throwable;

    protected void onPostExecute(Result result) {}

    protected static void onTaskStarted() {}

    protected static void onTaskFailed() {}

    protected static void onTaskCancelled() {}

    /**
     * Queues runTask on the executor and returns this for chaining; started is set before queuing,
     * so isStarted is already true on return.
     */
    public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        started.set(true);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runTask(params);
            }
        });
        return this;
    }

    /**
     * Can also be called directly, in which case doInBackground runs on the calling thread. The
     * pre-execute message is only posted, so onPreExecute runs later on the main thread and may
     * run after doInBackground has begun. Every path sends exactly one final message: POST_RESULT,
     * TASK_FAILED or TASK_CANCELLED.
     */
    public final void runTask(Params... params) {
        started.set(true);
        synchronized (lock) {
            TaskResult<Progress, Result> result = new TaskResult<>(this);
            if (!cancelled.get()) {
                handler.sendResult(result, MESSAGE_PRE_EXECUTE);
                if (!cancelled.get()) {
                    try {
                        result.result = doInBackground(params);
                        if (!cancelled.get()) {
                            handler.sendResult(result, MESSAGE_POST_RESULT);
                        } else {
                            handler.sendResult(result, MESSAGE_TASK_CANCELLED);
                        }
                    } catch (Throwable e) {
                        if (!cancelled.get()) {
                            result.error = e;
                            handler.sendResult(result, MESSAGE_TASK_FAILED);
                        } else {
                            handler.sendResult(result, MESSAGE_TASK_CANCELLED);
                        }
                    }
                } else {
                    handler.sendResult(result, MESSAGE_TASK_CANCELLED);
                }
            } else {
                handler.sendResult(result, MESSAGE_TASK_CANCELLED);
            }
        }
    }

    /**
     * Only sets the flag; runTask sees it at its next check.
     */
    public final void cancel() {
        cancelled.set(true);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean isStarted() {
        return started.get();
    }

    private static final int MESSAGE_PRE_EXECUTE = 1;
    private static final int MESSAGE_PROGRESS = 2;
    private static final int MESSAGE_TASK_FAILED = 3;
    private static final int MESSAGE_TASK_CANCELLED = 4;
    private static final int MESSAGE_POST_RESULT = 5;

    /**
     * Carries the task and its result or error from the worker thread to the handler.
     */
    static final class TaskResult<Progress, Result> {
        final BackgroundTask task;
        Throwable error;
        Result result;

        TaskResult(BackgroundTask task) {
            this.task = task;
        }
    }

    static final class InternalHandler extends Handler {
        InternalHandler() {
            super(Looper.getMainLooper());
        }

        final void sendResult(TaskResult result, int message) {
            Message msg = obtainMessage(message);
            msg.obj = result;
            msg.sendToTarget();
        }

        @Override
        public final void handleMessage(Message message) {
            TaskResult result = (TaskResult)message.obj;

            if (result != null) {
                switch (message.what) {
                    case MESSAGE_PRE_EXECUTE:
                        result.task.onPreExecute();
                        break;
                    case MESSAGE_PROGRESS:
                        onTaskStarted();
                        break;
                    case MESSAGE_TASK_FAILED:
                        onTaskFailed();
                        result.task.started.set(false);
                        break;
                    case MESSAGE_TASK_CANCELLED:
                        onTaskCancelled();
                        result.task.started.set(false);
                        break;
                    case MESSAGE_POST_RESULT:
                        result.task.onPostExecute(result.result);
                        result.task.started.set(false);
                        break;
                }
            }
        }
    }
}
