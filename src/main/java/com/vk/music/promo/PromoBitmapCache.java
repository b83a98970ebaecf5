package com.vk.music.promo;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renrero.next.cache.MemoryCache;

/**
 * In-memory cache of promo bitmaps keyed by string.
 */
public final class PromoBitmapCache extends MemoryCache<String, Bitmap> {

    public PromoBitmapCache(int maxSize) {
        super(2);
    }

    @Override
    public void entryRemoved(boolean evicted, @NonNull String key, @Nullable Bitmap oldBitmap, @Nullable Bitmap newBitmap) {
        // Recycle a bitmap that was removed without being replaced
        if (newBitmap == null && oldBitmap != null && !oldBitmap.isRecycled()) {
            // A recycled bitmap can no longer be drawn, so no caller may keep using one after it
            // leaves the cache.
            oldBitmap.recycle();
        }
    }

    /** Drops every bitmap, recycling each. */
    public void clear() {
        evictAll();
    }
}
