package com.vk.imageloader;

import android.content.Context;

/**
 * Process-wide singleton. Every method is synchronized on INSTANCE, so no getter runs while init
 * is in progress.
 */
@SuppressWarnings("WeakerAccess")
public final class ImageLoaderManager {

    public static final  ImageLoaderManager INSTANCE = new ImageLoaderManager();

    private ImageLoaderManager() {
    }

    /**
     * CombinedImageDataSource reads getPipelineConfig when it builds a collage.
     */
    public synchronized void init(Context context, com.facebook.imagepipeline.d.h config) {
        initFresco(context, config, null);
    }

    private synchronized void initFresco(Context context, com.facebook.imagepipeline.d.h config, com.facebook.drawee.a.a.a_2 config2) {
        com.facebook.drawee.a.a.b.a(context, config, null);
    }

    public synchronized com.facebook.drawee.a.a.e getDraweeConfig() {
        return com.facebook.drawee.a.a.b.a();
    }

    public synchronized com.facebook.drawee.a.a.d getDraweeDefaults() {
        return com.facebook.drawee.a.a.b.b();
    }

    public synchronized com.facebook.imagepipeline.d.j getPipelineConfig() {
        return com.facebook.drawee.a.a.b.c();
    }

    public synchronized com.facebook.imagepipeline.d.g getImageCacheConfig() {
        return com.facebook.drawee.a.a.b.d();
    }
}
