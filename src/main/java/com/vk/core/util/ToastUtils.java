package com.vk.core.util;

import android.widget.Toast;

/**
 * Short toasts over the app context.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(CharSequence text) {
        Toast.makeText(AppContextHolder.context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int textRes) {
        Toast.makeText(AppContextHolder.context, textRes, Toast.LENGTH_SHORT).show();
    }
}
