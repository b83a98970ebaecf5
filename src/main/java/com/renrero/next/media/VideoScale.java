package com.renrero.next.media;

import android.graphics.Matrix;

/**
 * How a video is fitted into its view: whole inside it, or filling it with the overflow cut off.
 */
public final class VideoScale {
    public enum ScaleType {
        FIT_CENTER, CENTER_CROP
    }

    private VideoScale() {
    }

    /**
     * The transform of a view-sized texture that shows a videoWidth x videoHeight video with the
     * scale type, centred.
     */
    public static Matrix matrix(ScaleType type, int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
        Matrix matrix = new Matrix();
        if (viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0) return matrix;
        float scaleX = (float) videoWidth / viewWidth;
        float scaleY = (float) videoHeight / viewHeight;
        float fit = type == ScaleType.CENTER_CROP ? Math.max(1f / scaleX, 1f / scaleY) : Math.min(1f / scaleX, 1f / scaleY);
        matrix.setScale(scaleX * fit, scaleY * fit, viewWidth / 2f, viewHeight / 2f);
        return matrix;
    }
}
