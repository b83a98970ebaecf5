package com.vk.attachpicker;

import android.os.Handler;
import android.os.Looper;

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
}
