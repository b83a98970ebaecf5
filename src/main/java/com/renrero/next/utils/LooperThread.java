/*
 * Thread that starts itself on construction, runs a Looper and exposes a Handler for posting or
 * removing Runnables. Callers from other threads block on a latch until run has created the
 * Handler; nothing in this class quits the looper.
 */
package com.renrero.next.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public final class LooperThread extends Thread {
    private volatile Handler handler = null;
    /**
     * Counted down once in run, after the Handler is assigned, so callers that passed await always
     * see a non-null Handler.
     */
    private CountDownLatch readyLatch = new CountDownLatch(1);

    public LooperThread(String name) {
        setName(name);
        start();
    }

    public final void cancelTask(Runnable runnable) {
        try {
            // Blocks until the looper is ready; an interruption or any other failure is logged,
            // not rethrown.
            readyLatch.await();
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            L.e("vk", "cancel task failure", e);
        }

    }

    public final void postTask(Runnable runnable, long millis) {
        try {
            readyLatch.await();
            // A delay of zero or less posts immediately, which is how post passes 0.
            if (millis > 0L) {
                handler.postDelayed(runnable, millis);
            } else {
                handler.post(runnable);
            }
        } catch (Exception e) {
            L.e("vk", "post task failure", e);
        }
    }

    public final void post(Runnable runnable) {
        postTask(runnable, 0);
    }

    @Override
    public final void run() {
        Looper.prepare();
        handler = new Handler();
        readyLatch.countDown();
        Looper.loop();
    }
}
