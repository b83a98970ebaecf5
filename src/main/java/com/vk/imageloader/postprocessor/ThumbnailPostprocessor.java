package com.vk.imageloader.postprocessor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Dims a picture shown as a cell's background thumbnail (the picker's gallery-open cell), so that what the cell
 * shows over it reads.
 */
public final class ThumbnailPostprocessor extends BasePostprocessor {
    @Override
    public void process(Bitmap bitmap) {
        new Canvas(bitmap).drawColor(0x66000000);
    }
}
