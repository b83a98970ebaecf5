package com.vk.attachpicker.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Puts the activity's window back as the app shows it once a full-screen editor step closes: the status bar shown
 * again.
 */
public final class ScreenHelper {
    public void restore(Activity activity) {
        if (activity != null)
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
