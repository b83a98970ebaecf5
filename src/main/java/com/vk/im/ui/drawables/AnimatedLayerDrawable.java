/*
 * Stacks drawables like a LayerDrawable but forwards start, stop and isRunning only to the layer
 * at index 0. That layer must implement Animatable, or each call throws ClassCastException.
 */
package com.vk.im.ui.drawables;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class AnimatedLayerDrawable extends LayerDrawable implements Animatable {
    public AnimatedLayerDrawable(Drawable[] layers) {
        super(layers);
    }

    @Override
    public boolean isRunning() {
        return ((Animatable) getDrawable(0)).isRunning();
    }

    @Override
    public void start() {
        ((Animatable) getDrawable(0)).start();
    }

    @Override
    public void stop() {
        ((Animatable) getDrawable(0)).stop();
    }
}
