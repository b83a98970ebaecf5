/*
 * Background loop that waits until a deadline, asks the provider for the next interval and sets a
 * new deadline from it, repeating until interrupt() is called. The only per-tick action is the
 * getInterval call. setPaused(true) makes the loop block on the shared lock, and setPaused(false)
 * wakes it through a plain thread interrupt; the flags are volatile because other threads set
 * them.
 */
package com.renrero.next.utils;

import android.os.SystemClock;

public final class IntervalThread extends Thread {
    private final IntervalProvider intervalProvider;
    private final Object lock = new Object();

    private volatile long delayMillis;
    private volatile boolean paused;
    private volatile boolean cancelled;

    public IntervalThread(IntervalProvider intervalProvider) {
        this.intervalProvider = intervalProvider;
        this.delayMillis = 0;
        this.paused = false;
        this.cancelled = false;
    }


    /**
     * run reads delayMillis only once before the loop, so this changes just the first wait and
     * only if called before the thread starts.
     */
    public final void resetDelay(long delay) {
        delayMillis = delay;
    }

    public final void setPaused(boolean paused) {
        synchronized (lock) {
            if (this.paused != paused) {
                this.paused = paused;
                // super.interrupt is used so cancelled stays false; the waiting loop catches the
                // interruption and continues.
                if (!paused) super.interrupt();
            }
        }
    }

    @Override
    public final void interrupt() {
        // cancelled is set before interrupting, so the catch's continue re-checks it and the loop
        // exits.
        cancelled = true;
        super.interrupt();
    }

    @Override
    public final void run() {
        long elapsedRealtime = SystemClock.elapsedRealtime() + delayMillis;
        while (!cancelled) {
            synchronized (lock) {
                if (paused) {
                    try {
                        lock.wait();
                    } catch (InterruptedException interruptedException) {
                        continue;
                    }
                }
            }
            // After a long pause the deadline may already be past, making this zero or negative,
            // so the next interval is requested at once.
            long remainingTime = elapsedRealtime - SystemClock.elapsedRealtime();
            if (remainingTime > 0L) {
                synchronized (lock) {
                    try {
                        // Nothing in this class notifies lock, so this wait ends only by timeout
                        // or interruption.
                        lock.wait(remainingTime);
                    } catch (InterruptedException interruptedException) {
                        continue;
                    }
                }
            }
            long delay = intervalProvider.getInterval();
            elapsedRealtime = SystemClock.elapsedRealtime() + delay;
        }
    }

    public interface IntervalProvider {
        long getInterval();
    }
}
