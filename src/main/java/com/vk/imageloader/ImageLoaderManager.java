/*
 * Single-instance facade over Fresco's static entry points. init sets up Fresco with the given
 * pipeline config and a default drawee config, and the getters return Fresco's global controller
 * builders, pipeline factory and pipeline. init must run before any getter, since the getters read
 * the state it creates. Every method synchronizes on the one instance.
 */
package com.vk.imageloader;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.DraweeConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

@SuppressWarnings("WeakerAccess")
public final class ImageLoaderManager {

    public static final  ImageLoaderManager INSTANCE = new ImageLoaderManager();

    private ImageLoaderManager() {
    }

    public synchronized void init(Context context, ImagePipelineConfig config) {
        // A null DraweeConfig lets Fresco use its default drawee settings.
        initFresco(context, config, null);
    }

    private synchronized void initFresco(Context context, ImagePipelineConfig config, DraweeConfig config2) {
        Fresco.initialize(context, config, config2);
    }

    public synchronized PipelineDraweeControllerBuilderSupplier getDraweeConfig() {
        return Fresco.getDraweeControllerBuilderSupplier();
    }

    public synchronized PipelineDraweeControllerBuilder getDraweeDefaults() {
        return Fresco.newDraweeControllerBuilder();
    }

    public synchronized ImagePipelineFactory getPipelineConfig() {
        return Fresco.getImagePipelineFactory();
    }

    public synchronized ImagePipeline getImageCacheConfig() {
        return Fresco.getImagePipeline();
    }
}
