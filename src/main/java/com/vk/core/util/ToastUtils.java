/*
 * Shows short toasts through the application context, so no activity is needed; every overload
 * ends in show(CharSequence).
 */
package com.vk.core.util;

import android.widget.Toast;

/**
 * Short toasts in the application's context.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(int resId) {
        // An unknown id makes getString throw before any toast is made.
        show(AppContextHolder.context.getString(resId));
    }

    public static void show(CharSequence text) {
        Toast.makeText(AppContextHolder.context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }
}
