package com.renrero.next.utils;

/**
 * Runs work off the main thread, on one background thread that the app shares.
 */
public final class ThreadUtils {
    private static LooperThread thread;

    private ThreadUtils() {
    }

    /**
     * Runs the action on the background thread after the delay, in milliseconds.
     */
    public static void post(Runnable action, long delay) {
        synchronized (ThreadUtils.class) {
            if (thread == null) {
                thread = new LooperThread("ThreadUtils");
            }
        }
        thread.postTask(action, delay);
    }
}
