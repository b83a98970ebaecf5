package com.vk.imageloader;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * What drawing bitmaps into a collage reuses: a source and a destination rect per thread, and one filtering paint.
 */
final class BitmapDrawUtils {
    static final ThreadLocal<Rect> srcRect = ThreadLocal.withInitial(Rect::new);
    static final ThreadLocal<Rect> dstRect = ThreadLocal.withInitial(Rect::new);
    static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private BitmapDrawUtils() {
    }
}
