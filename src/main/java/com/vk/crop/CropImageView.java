/*
 * A FrameLayout that stacks an ImageView under a crop overlay, circle or rectangle by the
 * civ_circleCrop attribute, and wires both to a CropController once a bitmap is set and the view
 * is about to draw. Touches on the image and changes of the crop frame adjust the controller; when
 * a frame gesture ends, MSG_END_CROP is scheduled 800 ms later, and the handler then animates the
 * overlay edges to the rect from computeCropRect while zooming and panning the image to match.
 * applyCropState fans enable flags out to the delegate, the touch handler and the overlay, and the
 * public enable helpers are fixed combinations of those flags.
 */
package com.vk.crop;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vk.core.util.AnimUtils;
import com.vk.core.util.BitmapUtils;
import com.renrero.next.R;

public class CropImageView extends FrameLayout {

    private static final int MSG_END_CROP = 0;

    private ImageView imageView;
    CropController cropController;
    private CropTouchHandler touchListener;
    private CropOverlay cropOverlay;
    private Bitmap bitmap;

    /**
     * Bound to the main looper so the end-of-crop animation and view changes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_END_CROP) {
                // Animate the crop frame to its target rect while zooming the image along with it
                disableCropping();
                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(300);
                animatorSet.addListener(new CropAnimatorEndListener(CropImageView.this));

                final float cropAspectRatio = cropOverlay.getCropAspectRatio();
                RectF cropRect = cropOverlay.computeCropRect(cropAspectRatio);
                final float left = cropRect.left;
                final float top = cropRect.top;

                final float right = cropRect.right;
                final float bottom = cropRect.bottom;
                // Ratio of target rect to current crop per axis, taking the larger; e.g. a 400x300
                // crop animated to 800x500 gives 2 and 1.67, so 2.
                final float scaleX = (right - left) / cropOverlay.getCropWidth();
                final float scaleY = (bottom - top) / cropOverlay.getCropHeight();
                final float scale = Math.max(scaleX, scaleY);

                final float centerX = cropOverlay.getCenterX();
                final float centerY = cropOverlay.getCenterY();
                // Distance from the overlay's current centre to the target rect's centre; e.g.
                // left 100, right 500 and centre x 250 give 50.
                final float newLeftDelta = (right - left) / 2f + left - cropOverlay.getCenterX();
                final float newTopDelta = (bottom - top) / 2f + top - cropOverlay.getCenterY();

                final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
                final float v = cropController.getTransform().getScale();
                // Absolute scale the image should reach when the animation finishes.
                final float _targetScale = scale * v;
                // One-element arrays act as mutable holders so the update listener can carry
                // per-frame progress between callbacks.
                final float[] lastScale = new float[] {1f};
                final float[] lastX = new float[1];
                final float[] lastY = new float[1];
                valueAnimator.addUpdateListener(new CropAnimatorUpdateListener(CropImageView.this, scale, lastScale, centerX, centerY, newLeftDelta, newTopDelta, lastX, lastY, _targetScale));

                // All five animators run together under the set's 300 ms duration.
                animatorSet.playTogether(
                        AnimUtils.withAccelerateDecelerate(ObjectAnimator.ofFloat(cropOverlay, CropOverlay.LEFT, left)),
                        AnimUtils.withAccelerateDecelerate(ObjectAnimator.ofFloat(cropOverlay, CropOverlay.TOP, top)),
                        AnimUtils.withAccelerateDecelerate(ObjectAnimator.ofFloat(cropOverlay, CropOverlay.RIGHT, right)),
                        AnimUtils.withAccelerateDecelerate(ObjectAnimator.ofFloat(cropOverlay, CropOverlay.BOTTOM, bottom)),
                        AnimUtils.withAccelerateDecelerate(valueAnimator)
                );
                animatorSet.start();
            }
        }
    };

    /**
     * Receives the flags from applyCropState and change notices from notifyDelegate.
     */
    public interface CropListener {

        void onCropChanged();

        void setCropEnabled(boolean enabled);

        void setTouchEnabled(boolean enabled);
    }

    private final int defaultFlags = 0;
    private CropListener delegate;

    public CropImageView(final Context context) {
        this(context, null);
    }

    public CropImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // The circle attribute defaults to false; the typed array is recycled once read.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CropImageView, 0, 0);
        final boolean circleCrop = typedArray.getBoolean(R.styleable.CropImageView_civ_circleCrop, false);
        typedArray.recycle();

        imageView = new ImageView(context);
        imageView.setDrawingCacheEnabled(true);

        if (circleCrop) {
            cropOverlay = new CircleCropView(context);
        } else {
            cropOverlay = new RectCropView(context);
        }

        // The overlay is added second so it draws above the image.
        addView(imageView);
        addView(cropOverlay);
    }


    /**
     * The delegate gets the first flag as crop-enabled and the last as touch-enabled, the touch
     * handler gets the second and the overlay the third; each target is skipped while still null,
     * as before a bitmap has been laid out.
     */
    private void applyCropState(boolean delegateEnabled, boolean controllerTouchEnabled, boolean transformApplied, boolean touchHandlerEnabled) {
        if (delegate != null) {
            delegate.setCropEnabled(delegateEnabled);
            delegate.setTouchEnabled(touchHandlerEnabled);
        }
        if (touchListener != null) {
            touchListener.setEnabled(controllerTouchEnabled);
        }
        if (cropOverlay != null) {
            cropOverlay.setTouchEnabled(transformApplied);
        }
    }

    private boolean hasPendingMessage() {
        return handler.hasMessages(MSG_END_CROP);
    }

    private void cancelPending() {
        handler.removeMessages(MSG_END_CROP);
    }

    private void scheduleDelayedMessage() {
        // Removing first keeps at most one message queued and restarts the 800 ms wait.
        handler.removeMessages(MSG_END_CROP);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_END_CROP), 800);
    }

    public final void stopAnimations() {
        cancelPending();
        if (cropController != null) {
            // Cancels the controller's zoom animation, then snaps the image to fit at once.
            cropController.cancelPendingAnimation();
            cropController.fitToCrop(false);
        }
    }

    public final void scaleCrop(final float newRotation) {
        if (cropController != null) {
            cropController.scaleTo(newRotation);
        }
        // Pushes back an end-crop that is already pending so it does not fire mid-adjustment,
        // without starting one if none is queued.
        if (hasPendingMessage()) {
            scheduleDelayedMessage();
        }
        notifyDelegate();
    }

    public final void applyTransformStep(float step, boolean smooth) {
        // Needs cropController, so it only works after a bitmap has been set and its pre-draw
        // callback has run.
        cropOverlay.applyAspectRatio(cropController.getTransform().getAspectRatio(), step, smooth);
    }

    public final void setCropBitmap(final Bitmap bmp, final ImageTransform transform, CropOptions cropRestriction, final boolean enableView, final boolean custom) {
        // A null or recycled bitmap is ignored.
        if (!(bmp != null && !bmp.isRecycled())) return;
        bitmap = bmp;
        // Setup waits until just before drawing so the overlay has been laid out and its crop size
        // is known.
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public final boolean onPreDraw() {
                // Removed at once so this setup runs a single time per listener.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                // The overlay is passed as the crop bounds, so the controller reads the frame
                // straight from it.
                cropController = new CropController(imageView, cropOverlay, getBitmapWidth(), getBitmapHeight());
                touchListener = new CropTouchHandler(getContext(), cropController) {

                    @Override
                    public final boolean onTouch(View v, MotionEvent event) {
                        if (isEnabled()) {
                            if (hasPendingMessage()) {
                                scheduleDelayedMessage();
                            }
                            // During a move only the image gesture stays enabled and grid lines
                            // show; any other action re-enables everything and hides the lines.
                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                enableController();
                                setLinesVisible(true);
                            } else {
                                enableCropping();
                                setLinesVisible(false);
                            }
                            notifyDelegate();
                        }
                        // The event always goes on to the base handler, whatever the enabled
                        // state.
                        return super.onTouch(v, event);
                    }
                };
                imageView.setOnTouchListener(touchListener);

                cropOverlay.setOnCropChangeListener(new RectCropView.CropChangeListener() {

                    @Override
                    public final void onCropChange() {
                        // While the frame is being dragged, the pending end-crop is dropped and
                        // the image is refitted straight away to the new frame.
                        cancelPending();
                        if (cropController != null) {
                            cropController.fitToCrop(false);
                        }
                        enableOverlayTouch();
                        notifyDelegate();
                    }

                    @Override
                    public final void onCropChangeEnd() {
                        // When the frame drag ends, everything is re-enabled and the animated snap
                        // is scheduled.
                        enableCropping();
                        scheduleDelayedMessage();
                    }
                });

                // Starts from the caller's transform state before fitting it to this overlay.
                cropController.getTransform().copyFrom(transform);

                if (custom) {
                    cropOverlay.layoutCrop(cropController.getTransform().getAspectRatio());
                    if (cropRestriction != null && cropRestriction != CropOptions.NONE) {
                        applyTransformStep(cropRestriction.aspectRatio, false);
                    }
                    // The custom path lays the crop out from the transform's aspect ratio, applies
                    // any aspect restriction without animation, then maps the transform onto the
                    // crop's width and origin.
                    CropUtils.applyTransformForward(cropController.getTransform(), cropOverlay.getCropWidth(), cropOverlay.getX0(), cropOverlay.getY0());
                } else {
                    float oldWidth = cropOverlay.getCropWidth() / CropConstants.BASE_SIZE;
                    // sw equals the crop width, and sh follows the bitmap's aspect; e.g. crop
                    // width 600 and aspect 1.5 give 400, so the image is placed centred on the
                    // overlay centre.
                    float sw = oldWidth * CropConstants.BASE_SIZE;
                    float sh = sw / BitmapUtils.getAspectRatio(bmp);
                    float left = cropOverlay.getCenterX() - sw / 2f;
                    float top = cropOverlay.getCenterY() - sh / 2f;
                    // Zoom about the origin first, so the following translation moves the top-left
                    // corner to the offsets just computed.
                    cropController.getTransform().zoomAt(oldWidth, 0f, 0f);
                    cropController.getTransform().translate(left, top);
                }

                cropController.applyMatrix();
                if (enableView) {
                    enableCropping();
                } else {
                    disableCropping();
                }
                // Returning false cancels this draw pass, so the next frame draws with the new
                // matrix.
                return false;
            }
        });
        // Set after registering the listener, so the image change leads to the pre-draw setup.
        imageView.setImageBitmap(bmp);
    }

    public final CropOverlay getCropOverlay() {
        return cropOverlay;
    }

    public final void resetRotation() {
        if (cropController != null) {
            cropController.cancelPendingAnimation();
            cropController.rotate(0);
            // The overlay is laid out again because the transform's aspect ratio can change with
            // rotation.
            cropOverlay.layoutCrop(cropController.getTransform().getAspectRatio());
        }
    }

    public final void rotateLeft() {
        if (cropController != null) {
            // Each call turns a further 90 degrees counter-clockwise; e.g. 0 becomes -90, then
            // -180.
            int baseRotation = (int)(cropController.getTransform().getBaseRotation() - 90f);
            cropController.cancelPendingAnimation();
            cropController.rotate(baseRotation);
            cropOverlay.layoutCrop(cropController.getTransform().getAspectRatio());
        }
        notifyDelegate();
    }

    public final void enableCropping() {
        applyCropState(true, true, true, true);
    }

    public final void disableCropping() {
        applyCropState(false, false, false, false);
    }

    /**
     * Only the delegate's crop flag is on; the touch handler and overlay are switched off.
     */
    public final void enableCropDelegate() {
        applyCropState(true, false, false, false);
    }

    public float getBitmapHeight() {
        // Returns 0 when no usable bitmap is held; these sizes feed the controller's constructor.
        return bitmap != null && !bitmap.isRecycled() ? bitmap.getHeight() : 0f;
    }

    public float getBitmapWidth() {
        return bitmap != null && !bitmap.isRecycled() ? bitmap.getWidth() : 0f;
    }

    public CropController getCropController() {
        return cropController;
    }

    public final void enableController() {
        // Only the image touch handler stays enabled.
        applyCropState(false, true, false, false);
    }

    public final void enableOverlayTouch() {
        // Only the overlay takes touches.
        applyCropState(false, false, true, false);
    }

    public final void notifyDelegate() {
        if (delegate != null) {
            delegate.onCropChanged();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The crop size and origin are captured before relayout so the image can follow the frame
        // to its new place.
        final float oldWidth = cropOverlay.getCropWidth();
        final float oldX0 = cropOverlay.getX0();
        final float oldY0 = cropOverlay.getY0();
        final float cropAspectRatio = cropOverlay.getCropAspectRatio();
        cropOverlay.layoutCrop(cropAspectRatio);
        final float width = cropOverlay.getCropWidth();
        final float newX0 = cropOverlay.getX0();
        final float newY0 = cropOverlay.getY0();

        // A zero old width marks the first layout, when there is nothing to rescale; the zoom
        // pivots on the old top-left corner, e.g. width 400 to 600 gives 1.5.
        if (oldWidth != 0) {
            if (cropController != null) {
                cropController.getTransform().zoomAt(width / oldWidth, oldX0, oldY0);
            }
        }

        // Each axis is shifted by how far the crop origin moved, and skipped when the old origin
        // coordinate was 0.
        if (oldX0 != 0) {
            if (cropController != null) {
                cropController.getTransform().translate(newX0 - oldX0, 0f);
            }
        }

        if (oldY0 != 0) {
            if (cropController != null) {
                cropController.getTransform().translate(0f, newY0 - oldY0);
            }
        }

        if (cropController != null) {
            cropController.applyMatrix();
        }

        // Drops a pending end-crop and any zoom animation, then snaps the image over the new
        // frame.
        stopAnimations();
    }

    public void setDelegate(final CropListener delegate) {
        this.delegate = delegate;
    }

    public void setLinesVisible(final boolean visible) {
        // The grid lines and the translucent overlay are shown or hidden together.
        cropOverlay.setLinesAndTransparentOverlayVisible(visible);
    }
}
