/*
 * Owns the single background SyncThread: start creates and starts it with the given listener, and
 * stop detaches the listener, interrupts the thread and waits for it to end. Both run under one
 * lock, so they cannot overlap. They must alternate: a second start or a stop without a start
 * throws IllegalStateException. After stop, start may be called again and creates a new thread.
 */
package com.vk.im.engine.internal.sync;

import com.vk.im.engine.ImEngine;

public final class SyncController {
    private final Object lock;
    private final SyncListener listener;
    private final ImEngine engine;
    private volatile SyncThread worker;
    private volatile boolean started;

    public SyncController(ImEngine engine, SyncListener listener) {
        this.engine = engine;
        this.listener = listener;
        this.lock = new Object();
        this.worker = null;
        this.started = false;
    }

    public final void start(String s) {
        synchronized (lock) {
            if (started) {
                throw new IllegalStateException("Already started");
            }
            worker = new SyncThread(engine, s);
            // Priority 1 is Thread.MIN_PRIORITY.
            worker.setPriority(1);
            // The listener is set before the thread starts running.
            worker.setListener(listener);
            worker.start();
            // Set only after worker.start() returns, so a failure there leaves the controller
            // stopped.
            started = true;
        }
    }

    public final boolean isWorking() {
        synchronized(lock) {
            return worker == null ? false : worker.isWorking();
        }
    }

    public final boolean isStarted() {
        // Reads the volatile flag without taking the lock, so the answer may change right after it
        // returns.
        return started;
    }

    public final void stop() throws InterruptedException {
        synchronized (lock) {
            if (!started) {
                throw new IllegalStateException("Already stopped");
            }
            if (worker != null) {
                worker.setListener(null);
                worker.interrupt();
                // join blocks while holding the lock, so isWorking and start called from other
                // threads wait until the thread has ended.
                worker.join();
                worker = null;
            }

            started = false;
        }
    }

}
