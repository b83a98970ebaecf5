/*
 * Adapts Fresco's ControllerListener to a single hook. Every callback is an empty final method
 * except onFinalImageSet, which casts the image info to ImageInfo and forwards it to onFinalImage,
 * the one method subclasses can override.
 */
package com.vk.imageloader;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

public class EmptyControllerListener implements ControllerListener {
    @Override
    public final void onRelease(String s) {
    }

    @Override
    public final void onSubmit(String s, Object o) {
    }

    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        onFinalImage((ImageInfo) imageInfo);
    }

    @Override
    public final void onIntermediateImageFailed(String s, Throwable throwable) {
    }

    @Override
    public final void onIntermediateImageSet(String s, Object o) {
    }

    @Override
    public final void onFailure(String s, Throwable throwable) {
    }

    public void onFinalImage(ImageInfo imageInfo) {
    }
}
