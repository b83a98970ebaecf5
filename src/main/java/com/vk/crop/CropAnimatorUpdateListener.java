package com.vk.crop;

import android.animation.ValueAnimator;

/**
 * One frame of the animation that brings the crop frame to its computed place: the image zooms by
 * the frame's share of the whole zoom about the old crop centre and moves by its share of the
 * centres' offset. Only the change since the last frame is applied, kept in the one-element
 * arrays; the last frame sets the target scale exactly.
 */
final class CropAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final CropImageView view;
    private final float scale;
    private final float[] lastScale;
    private final float centerX;
    private final float centerY;
    private final float deltaX;
    private final float deltaY;
    private final float[] lastX;
    private final float[] lastY;
    private final float targetScale;

    CropAnimatorUpdateListener(CropImageView view, float scale, float[] lastScale, float centerX, float centerY,
                               float deltaX, float deltaY, float[] lastX, float[] lastY, float targetScale) {
        this.view = view;
        this.scale = scale;
        this.lastScale = lastScale;
        this.centerX = centerX;
        this.centerY = centerY;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.lastX = lastX;
        this.lastY = lastY;
        this.targetScale = targetScale;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        CropController controller = view.cropController;
        if (controller == null) {
            return;
        }
        float fraction = (Float) animation.getAnimatedValue();
        ImageTransform transform = controller.getTransform();
        float frameScale = 1f + (scale - 1f) * fraction;
        float zoom = fraction >= 1f ? targetScale / transform.getScale() : frameScale / lastScale[0];
        transform.zoomAt(zoom, centerX + lastX[0], centerY + lastY[0]);
        float x = deltaX * fraction;
        float y = deltaY * fraction;
        transform.translate(x - lastX[0], y - lastY[0]);
        lastScale[0] = frameScale;
        lastX[0] = x;
        lastY[0] = y;
        controller.applyMatrix();
    }
}
