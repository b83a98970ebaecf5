package com.renrero.next.ui;

import android.view.animation.PathInterpolator;

/**
 * Eases an animation along the cubic Bezier curve from (0, 0) to (1, 1) with the two control
 * points given, as CSS's cubic-bezier() does; the framework's PathInterpolator draws the curve.
 */
public class CubicBezierInterpolator extends PathInterpolator {

    public CubicBezierInterpolator(double x1, double y1, double x2, double y2) {
        super((float) x1, (float) y1, (float) x2, (float) y2);
    }
}
