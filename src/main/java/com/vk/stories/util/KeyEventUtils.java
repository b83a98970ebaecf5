package com.vk.stories.util;

import android.view.KeyEvent;

/**
 * Keys that the story camera takes for itself while it shoots: the volume and camera keys.
 */
public final class KeyEventUtils {

    private KeyEventUtils() {
    }

    public static boolean shouldIntercept(KeyEvent event) {
        if (event == null) {
            return false;
        }
        int code = event.getKeyCode();
        return code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_VOLUME_DOWN || code == KeyEvent.KEYCODE_CAMERA;
    }
}
