/*
 * Uncaught-exception handler that tags out-of-memory crashes with a tracker session key and then
 * passes every exception on to whichever default handler existed when it was constructed.
 */
package com.renrero.next.utils;

import com.vk.analytics.eventtracking.VkTracker;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Captured at construction, so the instance must be created before it is installed as the
     * default, or it would capture itself.
     */
    private final Thread.UncaughtExceptionHandler previousHandler =
            Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        if (e instanceof OutOfMemoryError) {
            VkTracker.INSTANCE.setSessionKey("PERF.ERROR.OOM");
        }

        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }
}
