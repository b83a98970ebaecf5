package com.vk.core.util;

import android.graphics.Bitmap;

/**
 * Measures of bitmaps.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** Width over height. */
    public static float getAspectRatio(Bitmap bitmap) {
        return (float) bitmap.getWidth() / bitmap.getHeight();
    }
}
