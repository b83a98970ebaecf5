/*
 * Keeps an ImageView's image matrix in step with an ImageTransform while the user drags, pinches
 * and rotates the image under a crop frame. Touch callbacks change the transform and push it to
 * the view through applyMatrix. fitToCrop then works out a zoom factor and a corner-clamp offset
 * so the transformed image corners enclose the crop rectangle, and applies them at once or through
 * a posted ZoomAnimation. isCoveringCrop fills shared scratch arrays (cornerValues, imageCorners,
 * cropCorners, transformMatrix) that fitToCrop reads right after it returns, so calls must stay on
 * one thread. The animating flag is set while a ZoomAnimation is alive and cleared on its end, on
 * cancel, or in cancelPendingAnimation.
 */
package com.vk.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.vk.core.util.GeometryUtils;
import com.vk.crop.widget.AdjusterView;

import java.lang.ref.WeakReference;

public final class CropController implements CropTouchHandler.TouchCallback, AdjusterView.OnAdjustListener {

    private final CropBounds cropBounds;
    private final ImageTransform transform;
    /**
     * Gives the smallest image scale that still fills the crop for a given rotation, image size,
     * quarter-turn flag and crop size.
     */
    private final ScaleFitter scaleLimiter = new ScaleFitter();
    /**
     * Turns the current image corners into an x/y offset, which fitToCrop negates and applies as a
     * translation.
     */
    private final RotatedBoundsClamper pointFitter = new RotatedBoundsClamper();

    /**
     * Reused buffer handed to setImageMatrix, so each frame allocates no new Matrix.
     */
    private final Matrix imageMatrix = new Matrix();

    private final Matrix transformMatrix = new Matrix();
    private final float[] cornerValues = new float[8];
    private final PointF[] cropCorners = new PointF[] { new PointF(), new PointF(), new PointF(), new PointF() };
    private final PointF[] imageCorners = new PointF[] { new PointF(), new PointF(), new PointF(), new PointF() };
    /**
     * Last animation posted by fitToCrop(true); only cancelPendingAnimation clears it.
     */
    private ZoomAnimation pendingAnimation;
    private volatile boolean animating;
    /**
     * Held weakly so the controller does not keep the view alive; once it is collected,
     * applyMatrix skips the view and fitToCrop returns at once.
     */
    private final WeakReference<ImageView> imageViewRef;

    public CropController(ImageView imageView, CropBounds bounds, float ow, float oh) {
        this.cropBounds = bounds;
        this.transform = new ImageTransform(ow, oh);
        this.imageViewRef = new WeakReference<>(imageView);
        // MATRIX scale type is needed for setImageMatrix to take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
    }

    public final void applyMatrix() {
        transform.copyMatrixTo(imageMatrix);
        ImageView imageView = imageViewRef.get();
        if (imageView != null) {
            imageView.setImageMatrix(imageMatrix);
        }
    }

    @Override
    public final void scaleTo(float newRotation) {
        final float oldRotation = this.transform.getRotation();
        // The last flag is true when the base rotation is a quarter or three-quarter turn, so
        // image width and height swap roles against the crop.
        final float oldMinScale = scaleLimiter.getMinScale(oldRotation, this.transform.getWidth(), this.transform.getHeight(), this.transform.getBaseRotation() % 180f != 0f, cropBounds.getCropWidth(), cropBounds.getCropHeight());
        final float oldScale = this.transform.getScale();
        // newRotation is absolute, so only the difference is applied, pivoting on the crop centre.
        this.transform.rotate(newRotation - oldRotation, cropBounds.getCenterX(), cropBounds.getCenterY());
        final float newMinScale = scaleLimiter.getMinScale(newRotation, this.transform.getWidth(), this.transform.getHeight(), this.transform.getBaseRotation() % 180f != 0f, cropBounds.getCropWidth(), cropBounds.getCropHeight());

        // Zoom to the new minimum if it grew, or if the image was at its minimum before rotating
        if (newMinScale > this.transform.getScale() || oldMinScale == oldScale) {
            // Relative factor that lands on newMinScale; e.g. scale 2 and new minimum 2.5 give
            // 1.25, and an image sitting at its old minimum can also zoom out this way.
            float oldScale2 = newMinScale / this.transform.getScale();
            this.transform.zoomAt(oldScale2, cropBounds.getCenterX(), cropBounds.getCenterY());
        }
        // Settles any leftover gap and pushes the matrix to the view.
        fitToCrop(false);
    }

    @Override
    public final void onScale(float centerX, float centerY, float scale) {
        // scale is a relative factor multiplied into the current scale around the gesture focus.
        transform.zoomAt(scale, centerX, centerY);
        applyMatrix();
    }

    public final void rotate(final int rotation) {
        // The transform handles the rotation using the crop bounds and the scale fitter; the view
        // is then refreshed.
        transform.setupForCrop(cropBounds, scaleLimiter, rotation);
        applyMatrix();
    }

    public final void fitToCrop(boolean animate) {
        View imageView = imageViewRef.get();
        if (imageView == null) return;
        // The aspect ratio is synced first so the minimum scale below reflects the current crop
        // shape.
        transform.setAspectRatio(cropBounds.getCropAspectRatio());
        final float minScale = scaleLimiter.getMinScale(transform.getRotation(), transform.getWidth(), transform.getHeight(), transform.getBaseRotation() % 180f != 0f, cropBounds.getCropWidth(), cropBounds.getCropHeight());
        float scale = 1F;
        // When isTranslated reports true the scale is reset to exactly the minimum, even downward;
        // e.g. scale 3 with minimum 2 gives factor 0.667, while an untranslated scale of 1.5 with
        // minimum 2 gives 1.333.
        if (transform.isTranslated()) {
            scale = minScale / transform.getScale();
        } else if (transform.getScale() < minScale) {
            scale = minScale / transform.getScale();
        } else if (transform.getScale() > transform.getMaxScale()) {
            scale = transform.getMaxScale() / transform.getScale();
        }

        float offsetX = 0f;
        float offsetY = 0f;
        // Each pass refills imageCorners at the candidate scale; a nonzero clamp offset ends the
        // loop with that offset, otherwise the scale grows 1% and is tested again until the image
        // covers the crop.
        while (!isCoveringCrop(scale) && Math.abs(offsetX) < 0.001F && Math.abs(offsetY) < 0.001F) {
            final PointF offset = pointFitter.clampCorners(imageCorners, cropBounds.getCropWidth(), cropBounds.getCropHeight(), cropBounds.getX0(), cropBounds.getY0(), transform.getRotation());
            offsetX = offset.x;
            offsetY = offset.y;
            if (Math.abs(offsetX) < 0.001F && Math.abs(offsetY) < 0.001F) {
                scale *= 1.01F;
            }
        }
        if (scale != 1F || offsetX != 0f || offsetY != 0f) {
            if (animate) {
                // Offsets are negated so the image moves back over the crop; the animation applies
                // the matrix on each frame, hence the early return.
                pendingAnimation = new ZoomAnimation(scale, -offsetX, -offsetY);
                imageView.post(this.pendingAnimation);
                return;
            } else {
                // Zoom comes first because the offset was measured on corners already scaled about
                // the crop centre.
                transform.zoomAt(scale, cropBounds.getCenterX(), cropBounds.getCenterY());
                transform.translate(-offsetX, -offsetY);
            }
        }
        applyMatrix();
    }

    @Override
    public final boolean onDrag(float dx, float dy) {
        // Tested at the current scale before moving; once the image no longer covers the crop,
        // both axes get rubber-band resistance.
        if (!isCoveringCrop(1f)) {
            dx = dampen(dx, cropBounds.getCropWidth());
            dy = dampen(dy, cropBounds.getCropHeight());
        }
        transform.translate(dx, dy);
        applyMatrix();
        return true;
    }

    // Rubber-band resistance when dragging the image past the crop edges
    private static float dampen(float distance, float size) {
        // Result is |d|*0.43*size/(size+|d|*0.43), which nears size for long drags; e.g. size 1000
        // and d 100 give about 41.2.
        final float dampenedDistance = Math.abs(distance) * 0.43F * size / (size + Math.abs(distance) * 0.43F);
        return distance < 0 ? -dampenedDistance : dampenedDistance;
    }

    private boolean isCoveringCrop(float scale) {
        // A zero original aspect ratio is reported as not covering.
        if (transform.getOriginalAspectRatio() == 0) return false;
        cornerValues[0] = 0; // top-left x
        cornerValues[1] = 0; // top-left y
        cornerValues[2] = transform.getWidth(); // top-right x
        cornerValues[3] = 0; // top-right y
        cornerValues[4] = transform.getWidth(); // bottom-right x
        cornerValues[5] = transform.getHeight(); // bottom-right y
        cornerValues[6] = 0; // bottom-left x
        cornerValues[7] = transform.getHeight(); // bottom-left y

        // Copied so the trial scale below leaves the real transform untouched.
        transform.copyMatrixTo(transformMatrix);

        // Pivots on the crop centre, the same point fitToCrop zooms around, so the test matches
        // what will be applied.
        transformMatrix.postScale(scale, scale, cropBounds.getCenterX(), cropBounds.getCenterY());

        transformMatrix.mapPoints(cornerValues);

        imageCorners[0].x = cornerValues[0];
        imageCorners[0].y = cornerValues[1];
        imageCorners[1].x = cornerValues[2];
        imageCorners[1].y = cornerValues[3];
        imageCorners[2].x = cornerValues[4];
        imageCorners[2].y = cornerValues[5];
        imageCorners[3].x = cornerValues[6];
        imageCorners[3].y = cornerValues[7];

        float cropX0 = cropBounds.getX0();
        float cropX1 = cropBounds.getX1();
        float cropY0 = cropBounds.getY0();
        float cropY1 = cropBounds.getY1();

        // Crop corners go in the same order as the image corners: top-left, top-right,
        // bottom-right, bottom-left.
        cropCorners[0].set(cropX0, cropY0);
        cropCorners[1].set(cropX1, cropY0);
        cropCorners[2].set(cropX1, cropY1);
        cropCorners[3].set(cropX0, cropY1);

        // The image quad goes first and the crop corners second.
        return GeometryUtils.containsPolygon(imageCorners, cropCorners);
    }

    public final ImageTransform getTransform() {
        return transform;
    }

    public final void lockAnimation() {
        this.animating = true;
    }

    public final void unlockAnimation() {
        this.animating = false;
    }

    public final void cancelPendingAnimation() {
        if (pendingAnimation != null) {
            ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                // Drops the runnable if it was posted but has not started yet.
                imageView.removeCallbacks(pendingAnimation);
            }
            pendingAnimation.cancel();
            // Cleared here too, because cancelling an animator that never started fires no
            // listener.
            unlockAnimation();
            pendingAnimation = null;
        }
    }

    @Override
    public final void onDragStart() {
        // A new touch stops any settle animation so it does not fight the finger.
        cancelPendingAnimation();
    }

    @Override
    public final void onDragEnd() {
        // Releasing the image settles it over the crop with animation.
        fitToCrop(true);
    }

    public final RectF getCropRect() {
        return new RectF(cropBounds.getX0(), cropBounds.getY0(), cropBounds.getX1(), cropBounds.getY1());
    }

    public final RectF getImageRect() {
        float[] corners = new float[] {0f, 0f, transform.getWidth(), 0f, transform.getWidth(), transform.getHeight(), 0f, transform.getHeight()};
        transform.copyMatrixTo(transformMatrix);
        transformMatrix.mapPoints(corners);
        // Built from the mapped top-left and bottom-right corners only, so it matches the image
        // bounds only when the matrix has no rotation.
        return new RectF(corners[0], corners[1], corners[4], corners[5]);
    }

    /**
     * Runs a 0-to-1 animator for 600 ms and, each frame, applies only the change since the last
     * frame, because the transform is changed through relative zoomAt and translate calls;
     * lastScale, lastX and lastY hold what has been applied so far.
     */
    private final class ZoomAnimation implements Runnable {

        private float lastScale = 1f;
        private float lastX = 0f;
        private float lastY = 0f;
        private final float targetScale;
        private final ValueAnimator animator;

        public ZoomAnimation(final float scale, final float dx, final float dy) {
            // Absolute scale expected when the zoom finishes, used to scale each frame's pan step.
            this.targetScale = transform.getScale() * scale;
            this.animator = ObjectAnimator.ofFloat(0f, 1f);
            this.animator.setDuration(600L);
            this.animator.setInterpolator(new DecelerateInterpolator(3f));
            // Locked at construction, before the runnable is even posted.
            lockAnimation();
            this.animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public final void onAnimationCancel(final Animator animation) {
                    // A cancel runs the same unlock path as a normal end.
                    onAnimationEnd(animation);
                }

                @Override
                public final void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    unlockAnimation();
                }
            });
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
                    if (transform == null) return;
                    // Smoothly zoom to match scale
                    final float nextFraction = (Float) valueAnimator.getAnimatedValue();
                    // Interpolated total factor; e.g. factor 1.2 at fraction 0.5 gives 1.1, and
                    // with lastScale 1.05 the step applied is 1.1/1.05, about 1.048.
                    final float targetScale = 1f + (scale - 1f) * nextFraction;
                    final float targetDelta = targetScale / lastScale;
                    lastScale = lastScale * targetDelta;
                    transform.zoomAt(targetDelta, cropBounds.getCenterX(), cropBounds.getCenterY());

                    // Smoothly translate to required dX/dY
                    final float newX = dx * nextFraction;
                    final float newY = dy * nextFraction;
                    // Only the part of the offset not yet applied is moved this frame.
                    final float dX = newX - lastX;
                    final float dY = newY - lastY;
                    // From here, scale names the transform's current scale, not the captured zoom
                    // factor used above.
                    final float scale = transform.getScale();
                    // Each pan step is multiplied by current over target scale; e.g. target 2 and
                    // current 1.8 move by 0.9 of the raw step, reaching full size as the zoom
                    // completes.
                    final float newDX = dX * scale / ZoomAnimation.this.targetScale;
                    final float newDY = dY * scale / ZoomAnimation.this.targetScale;
                    transform.translate(newDX, newDY);
                    lastX = newX;
                    lastY = newY;
                    applyMatrix();
                }
            });
        }

        public final void cancel() {
            if (this.animator != null) {
                this.animator.cancel();
            }
        }

        @Override
        public final void run() {
            if (this.animator != null) {
                this.animator.start();
            }
        }
    }
}
