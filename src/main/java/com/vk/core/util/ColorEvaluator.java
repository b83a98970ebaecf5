package com.vk.core.util;

import android.animation.ArgbEvaluator;

/**
 * Interpolates packed ARGB colours channel by channel; one shared instance, as it keeps no state.
 */
public final class ColorEvaluator extends ArgbEvaluator {
    private static final ColorEvaluator INSTANCE = new ColorEvaluator();

    private ColorEvaluator() {
    }

    public static ColorEvaluator getInstance() {
        return INSTANCE;
    }
}
