package com.vk.media.player.video;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

/**
 * Fits a video's content into its view: the scale and offset that show it whole (FIT), fill the
 * view cutting the overflow (CROP), or fill it when little would be cut and show it whole
 * otherwise (FIT_ONE_DIMEN_SMART).
 */
public final class VideoResizer {

    public enum VideoFitType {
        CROP, FIT, FIT_ONE_DIMEN_SMART
    }

    /** TEXTURE_MATRIX: the transform of a view that stretches its content to its own size. */
    public enum MatrixType {
        TEXTURE_MATRIX
    }

    /** Share of the content that FIT_ONE_DIMEN_SMART may cut to fill the view. */
    private static final float SMART_CROP_LIMIT = 0.1f;

    public static final MatrixHelper matrixHelper = new MatrixHelper();

    private VideoResizer() {
    }

    /** Writes the view's bounds on the screen into rect. */
    public static void fillViewRect(Rect rect, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static final class MatrixHelper {

        private MatrixHelper() {
        }

        /**
         * Writes scaleX, scaleY, translateX, translateY and the content's rectangle in the view
         * (left, top, right, bottom) into values. An empty view or content gives the identity.
         */
        public void compute(float[] values, VideoFitType type, MatrixType matrixType, int viewWidth, int viewHeight, int contentWidth, int contentHeight) {
            float sx = 1, sy = 1;
            if (viewWidth > 0 && viewHeight > 0 && contentWidth > 0 && contentHeight > 0) {
                float fit = Math.min((float) viewWidth / contentWidth, (float) viewHeight / contentHeight);
                float crop = Math.max((float) viewWidth / contentWidth, (float) viewHeight / contentHeight);
                float scale;
                if (type == VideoFitType.CROP) {
                    scale = crop;
                } else if (type == VideoFitType.FIT) {
                    scale = fit;
                } else {
                    scale = 1 - fit / crop <= SMART_CROP_LIMIT ? crop : fit;
                }
                sx = contentWidth * scale / viewWidth;
                sy = contentHeight * scale / viewHeight;
            }
            float dx = viewWidth * (1 - sx) / 2;
            float dy = viewHeight * (1 - sy) / 2;
            values[0] = sx;
            values[1] = sy;
            values[2] = dx;
            values[3] = dy;
            values[4] = dx;
            values[5] = dy;
            values[6] = dx + viewWidth * sx;
            values[7] = dy + viewHeight * sy;
        }

        public void toMatrix(Matrix matrix, float[] values) {
            matrix.setScale(values[0], values[1]);
            matrix.postTranslate(values[2], values[3]);
        }
    }
}
