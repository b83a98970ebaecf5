package com.vk.stickers;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.Interpolator;

/**
 * The easing of the stickers keyboard's animations.
 */
final class Interpolators {
    static final Interpolator DEFAULT = new FastOutSlowInInterpolator();

    private Interpolators() {
    }
}
