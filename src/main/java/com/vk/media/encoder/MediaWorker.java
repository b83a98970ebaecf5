/*
 * Base for one-shot media jobs run either on the caller's thread or on a private single-thread
 * executor. execute leads to runTask, which calls onStart, then process, then onFinish with its
 * result, but only when isReady allows; the default isReady is false, so a subclass must override
 * it for anything to run. running is volatile so a stop on one thread is seen by process on
 * another.
 */
package com.vk.media.encoder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MediaWorker {
    public static final String TAG = "a";
    protected final ExecutorService executor;
    protected volatile boolean running;

    public interface WorkerCallback {
        void onFinish(boolean success);

        void onStart();
    }

    public abstract void stop();

    protected abstract boolean process();

    public MediaWorker() {
        this.executor = Executors.newSingleThreadExecutor();
        this.running = false;
    }

    /**
     * When not ready the callback gets no call at all.
     */
    private void runTask(WorkerCallback callback) {
        if (isReady()) {
            callback.onStart();
            callback.onFinish(process());
        }
    }

    public final void execute(final WorkerCallback callback, boolean inBackground) {
        if (inBackground) {
            this.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    MediaWorker.this.runTask(callback);
                }
            });
        } else {
            runTask(callback);
        }
    }

    protected boolean isReady() {
        return false;
    }

    protected final void shutdownExecutor() {
        if (!this.executor.isShutdown()) {
            this.executor.shutdown();
        }
    }

    public final boolean isRunning() {
        return this.running;
    }
}
