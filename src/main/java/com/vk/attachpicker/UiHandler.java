/*
 * Holds a single main-looper Handler for posting delayed work from any thread, and resolves colour
 * resources against the application context, so neither needs a view or activity.
 */
package com.vk.attachpicker;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.os.Looper;

import com.vk.core.util.AppContextHolder;

/**
 * Runs the picker's and editor's delayed work on the main thread.
 */
public final class UiHandler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private UiHandler() {
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(AppContextHolder.context, resId);
    }
}
