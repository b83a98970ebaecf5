package com.vk.core.util;

import android.graphics.drawable.Drawable;
import android.util.Property;

/**
 * Helpers for drawables: the alpha of a drawable as a property that an animator can drive.
 */
public final class DrawableUtils {
    public static final Property<Drawable, Integer> ALPHA = new Property<Drawable, Integer>(Integer.class, "alpha") {
        @Override
        public Integer get(Drawable drawable) {
            return drawable.getAlpha();
        }

        @Override
        public void set(Drawable drawable, Integer value) {
            drawable.setAlpha(value);
        }
    };

    private DrawableUtils() {
    }
}
