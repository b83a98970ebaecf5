/*
 * Posts the tick on the main looper; each run of the task reposts it, so start(0) with a 1000 ms
 * period runs the task at 0, 1000 and 2000 ms.
 */
package com.renrero.next.audio.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread again and again, every period, until cancelled.
 */
public final class RepeatingTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final long periodMs;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // If the task itself calls cancel(), the tick is still reposted once, and that next
            // tick sees running false and stops.
            if (running) {
                task.run();
                handler.postDelayed(this, periodMs);
            }
        }
    };

    public RepeatingTimer(Runnable task, long periodMs) {
        this.task = task;
        this.periodMs = periodMs;
    }

    public void start(long delayMs) {
        // Cancels first so that a second start() doesn't run two chains of ticks at once.
        cancel();
        running = true;
        handler.postDelayed(tick, delayMs);
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
