package com.vk.im.ui.views;

import android.view.View;

/**
 * Measure helpers for views that limit their size to a minimum and a maximum.
 */
public final class MeasureUtils {

    private MeasureUtils() {
    }

    /** The space left for content under the spec, capped by max and less the padding. */
    public static int resolveContentSize(int measureSpec, int min, int max, int padding) {
        int specSize = View.MeasureSpec.getSize(measureSpec);
        int size;
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.EXACTLY:
                size = specSize;
                break;
            case View.MeasureSpec.AT_MOST:
                size = Math.min(specSize, max);
                break;
            default:
                size = max == Integer.MAX_VALUE ? min : max;
                break;
        }
        return Math.max(size - padding, 0);
    }

    /** The measured size for a wanted size: kept within min and max, and within the spec. */
    public static int resolveMeasuredSize(int measureSpec, int min, int max, int size) {
        int wanted = Math.min(Math.max(size, min), max);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.EXACTLY:
                return specSize;
            case View.MeasureSpec.AT_MOST:
                return Math.min(wanted, specSize);
            default:
                return wanted;
        }
    }
}
