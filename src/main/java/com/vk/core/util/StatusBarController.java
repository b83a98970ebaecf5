package com.vk.core.util;

import android.view.View;
import android.view.Window;

/**
 * Hides the status bar while a full-screen dialog is shown and gives it back when it closes.
 */
public final class StatusBarController {
    private final Window window;
    private final View view;

    public StatusBarController(Window window, View view) {
        this.window = window;
        this.view = view;
    }

    public void onShow() {
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public void onDismiss() {
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
