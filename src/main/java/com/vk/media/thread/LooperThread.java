package com.vk.media.thread;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A thread with its own looper that serves one worker: the worker's handler is made on this
 * thread, so the messages sent to it run here.
 */
public final class LooperThread extends Thread {
    private final Worker worker;

    public LooperThread(String name, Worker worker) {
        super(name);
        this.worker = worker;
    }

    @Override
    public void run() {
        Looper.prepare();
        worker.handler = worker.createHandler();
        Looper.loop();
    }

    /** What the thread runs: the handler it makes gets the thread's messages. */
    public abstract static class Worker {
        protected volatile WorkerHandler handler;

        protected abstract WorkerHandler createHandler();
    }

    /** A handler on the thread's looper that holds its worker weakly. */
    public static class WorkerHandler extends Handler {
        protected final WeakReference<Worker> workerRef;

        public WorkerHandler(Worker worker) {
            workerRef = new WeakReference<>(worker);
        }
    }
}
