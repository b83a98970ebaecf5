package com.renrero.next.ui;

import android.view.animation.Interpolator;

import com.vk.photoviewer.BezierInterpolator;

/** The curve of the viewers' open and close transitions (the photo viewer's). */
public final class AnimationConfig {
    public static final Interpolator TRANSITION_INTERPOLATOR = new BezierInterpolator(0.58, 0.77, 0.5, 1.0);

    private AnimationConfig() {
    }
}
