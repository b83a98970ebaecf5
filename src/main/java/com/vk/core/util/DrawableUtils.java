package com.vk.core.util;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Property;
import android.widget.TextView;

/**
 * Helpers for drawables: the alpha of a drawable as a property that an animator can drive, and a
 * text's tinted icon.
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

    /**
     * Puts the drawable, tinted with the colour, at the start of the text; 0 clears it.
     */
    public static void setDrawable(TextView view, @DrawableRes int drawableRes, @ColorRes int colorRes) {
        Drawable drawable = null;
        if (drawableRes != 0) {
            drawable = DrawableCompat.wrap(ContextCompat.getDrawable(view.getContext(), drawableRes).mutate());
            if (colorRes != 0) {
                DrawableCompat.setTint(drawable, ContextCompat.getColor(view.getContext(), colorRes));
            }
        }
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }
}
