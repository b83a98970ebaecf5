/*
 * Runs a task either at once in the caller or after a fixed 60 ms delay on a Handler. Delayed
 * tasks carry a token so cancelPending can drop them as a group. Both post and postAction go
 * through postDelayed, and postAction first wraps the Kotlin function in an ActionRunnable.
 */
package com.vk.im.ui.components.viewcontrollers.popup;

import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.UiThread;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs actions on the UI thread, either immediately or after a short delay.
 */
@UiThread
public final class DelayedPoster {
    @Deprecated
    public final static Companion companion = new Companion((byte) 0);
    private final Handler handler;

    public DelayedPoster() {
        // The no-argument Handler binds to the constructing thread's Looper, so delayed tasks run
        // on that thread.
        handler = new Handler();
    }

    private void postDelayed(Runnable runnable, Object token, long delay) {
        // A zero or negative delay runs the task right away, so cancelPending cannot stop it.
        if (delay <= 0L) {
            runnable.run();
        } else {
            handler.postAtTime(runnable, token, SystemClock.uptimeMillis() + delay);
        }
    }

    public final void cancelPending(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    private static final class Companion {

        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }

    public final void post(Runnable runnable, Object token, boolean hasAnimation) {
        postDelayed(runnable, token, hasAnimation ? 60L : 0L);
    }

    public final void postAction(Function0<Unit> action, Object token, boolean hasAnimation) {
        postDelayed((Runnable) new ActionRunnable(action), token, hasAnimation ? 60L : 0L);
    }
}
