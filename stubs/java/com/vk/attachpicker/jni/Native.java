/*
 * Stand-in for the attach picker's native image library (its JNI bridge), which no registry serves and no native
 * library backs here: the blur hands on to fresco's box blur.
 */
package com.vk.attachpicker.jni;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter;

public final class Native {
    private Native() {
    }

    /** Blurs the bitmap in place by radius pixels. */
    public static void blurBitmap(Bitmap bitmap, int radius) {
        IterativeBoxBlurFilter.boxBlurBitmapInPlace(bitmap, 1, radius);
    }
}
