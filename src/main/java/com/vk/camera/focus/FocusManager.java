/*
 * Tap-to-focus state machine over the legacy Camera API. setPreviewSize and setDisplayOrientation
 * keep an inverse of CameraUtils.setFocusMatrix, so focusAt can turn a touch point, first
 * converted to preview pixels by the callback, into focus and metering rectangles in driver
 * coordinates. These rectangles sit in single-entry Camera.Area lists that the caller reads
 * through getFocusAreas and getMeteringAreas. focusAt starts autofocus through the callback,
 * onAutoFocusComplete records success or failure, and a Handler message on the given looper resets
 * the areas and indicator three seconds later. Nothing reaches the indicator until
 * setFocusListener has been called.
 */
package com.vk.camera.focus;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vk.core.util.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

public final class FocusManager {
    /**
     * Converts touch points and drives the camera's autofocus; it must be non-null, since reset
     * and focusAt call it without a check.
     */
    FocusCallback callback;
    /**
     * Null means no touch area is active; otherwise it is a one-element list of Camera.Area whose
     * Rect is updated in place on each tap.
     */
    private List<Object> focusAreas;
    private List<Object> meteringAreas;
    /**
     * Holds one of the FOCUS_STATE values; focusAt also compares it against their literal numbers.
     */
    private int focusState;
    private int previewWidth;
    private int previewHeight;
    /**
     * Maps preview pixels to driver area coordinates; it stays identity until a nonzero preview
     * size is set.
     */
    private Matrix previewMatrix;
    private boolean mirrored;
    private int displayOrientation;
    private Handler handler;
    /**
     * Cached result of the last getFocusMode call, read by applyFocusState.
     */
    private String focusMode;

    /**
     * Non-null only when constructed without parameters, and getFocusMode then always returns it.
     */
    private String forcedFocusMode;

    private Camera.Parameters parameters;

    private boolean focusAreaSupported;
    private boolean meteringAreaSupported;
    private boolean anyAreaSupported;

    private FocusIndicator focusListener;

    /**
     * With null params every area flag stays false, and getFocusMode then returns the forced
     * auto mode.
     */
    public FocusManager(Camera.Parameters params, FocusCallback callback, boolean mirror, Looper looper) {
        focusState = 0;
        handler = new FocusHandler(looper);
        previewMatrix = new Matrix();

        if (params != null) {
            parameters = params;

            focusAreaSupported = CameraUtils.isFocusSupported(parameters);
            meteringAreaSupported = CameraUtils.isMeteringSupported(parameters);
            anyAreaSupported = CameraUtils.isAutoExposureLockSupported(parameters) ||
                    CameraUtils.isAutoWhiteBalanceLockSupported(parameters);
        } else {
            forcedFocusMode = "auto";
        }

        this.callback = callback;
        mirrored = mirror;
        // previewWidth is still 0 here, so this call returns early; the matrix is first built once
        // setPreviewSize supplies a size.
        updateTransformMatrix();
    }

    /**
     * Centres an area of viewWidth x viewHeight times areaMultiple on the focus point and bounds
     * its left and top through GeometryUtils.clamp with 0 and preview size minus area size. It
     * then maps the area into driver coordinates and writes the rounded result into rect. With a
     * 1280x720 preview the focus box is 64x36 and the metering box is 96x54.
     */
    private void updateFocusArea(int viewWidth, int viewHeight, float areaMultiple, int focusX, int focusY,
                                 int previewWidth, int previewHeight, Rect rect) {
        int areaWidth = (int) (viewWidth * areaMultiple);
        int areaHeight = (int) (viewHeight * areaMultiple);
        int left = GeometryUtils.clamp(focusX - areaWidth / 2, 0, previewWidth - areaWidth);
        int top = GeometryUtils.clamp(focusY - areaHeight / 2, 0, previewHeight - areaHeight);
        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        previewMatrix.mapRect(rectF);
        CameraUtils.toRect(rectF, rect);
    }

    /**
     * previewMatrix is set in the constructor and never cleared, so in practice this waits for
     * setFocusListener.
     */
    private boolean isInitialized() {
        return previewMatrix != null && focusListener != null;
    }

    private void updateTransformMatrix() {
        // A zero size would scale the forward matrix to zero and leave it non-invertible.
        if (previewWidth == 0 || previewHeight == 0) {
            return;
        }

        Matrix matrix = new Matrix();
        CameraUtils.setFocusMatrix(matrix, mirrored, displayOrientation, previewWidth, previewHeight);
        matrix.invert(previewMatrix);
    }

    /**
     * Clears the indicator and both area lists only once initialized, but always cancels
     * autofocus, returns to idle and drops any pending delayed reset. The handler's three-second
     * message also runs it.
     */
    private void reset() {
        if (isInitialized()) {
            focusListener.clear();
            focusAreas = null;
            meteringAreas = null;
        }

        callback.cancelAutoFocus();

        focusState = 0;
        applyFocusState();
        handler.removeMessages(0);
    }

    /**
     * Acts only while the callback reports focusing; it neither cancels the camera's autofocus nor
     * touches the areas.
     */
    private void cancelPendingFocus() {
        if (callback.isFocusing()) {
            focusState = 0;
            handler.removeMessages(0);
        }
    }

    /**
     * Idle shows the start marker while areas remain and clears it otherwise, and both focusing
     * states show the start marker. A finished state shows success in continuous-picture mode
     * whatever the result.
     */
    private void applyFocusState() {
        if (!isInitialized()) {
            return;
        }

        if (focusState == FOCUS_STATE_IDLE) {
            if (focusAreas != null) {
                focusListener.showStart();
            } else {
                focusListener.clear();
            }
        } else if (focusState == FOCUS_STATE_FOCUSING ||
                focusState == FOCUS_STATE_FOCUSING_SNAP_ON_FINISH) {
            focusListener.showStart();
        } else {
            if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode)) {
                focusListener.showSuccess();
            } else if (focusState == FOCUS_STATE_SUCCESS) {
                focusListener.showSuccess();
            } else if (focusState == FOCUS_STATE_FAIL) {
                focusListener.showFail();
            }
        }
    }

    /**
     * Infinity, fixed and EDOF modes only cancel pending focus. For any other mode, a running
     * focus is switched to snap-on-finish, so onAutoFocusComplete still shows its result without
     * queuing a reset.
     */
    public final void onFocusModeChanged() {
        if (!isInitialized()) {
            return;
        }

        String mode = getFocusMode();
        boolean shouldResetFocus = !mode.equals(Camera.Parameters.FOCUS_MODE_INFINITY) &&
                !mode.equals(Camera.Parameters.FOCUS_MODE_FIXED) &&
                !mode.equals(Camera.Parameters.FOCUS_MODE_EDOF);

        if (shouldResetFocus) {
            if (focusState != FOCUS_STATE_SUCCESS && focusState != FOCUS_STATE_FAIL) {
                // A state already in snap-on-finish is left as it is.
                if (focusState == FOCUS_STATE_FOCUSING) {
                    focusState = FOCUS_STATE_FOCUSING_SNAP_ON_FINISH;
                } else if (focusState == 0) {
                    cancelPendingFocus();
                }
            } else {
                cancelPendingFocus();
            }
        } else {
            cancelPendingFocus();
        }
    }

    public final void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
        updateTransformMatrix();
    }

    /**
     * Rebuilds the matrix only when the size actually changes.
     */
    public final void setPreviewSize(int previewWidth, int previewHeight) {
        if (this.previewWidth != previewWidth || this.previewHeight != previewHeight) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            updateTransformMatrix();
        }
    }

    public final void setFocusListener(FocusIndicator listener) {
        focusListener = listener;
    }

    /**
     * Callbacks that arrive while idle, for example after reset, are ignored. In snap-on-finish
     * the result is shown and pending focus is cancelled without queuing a reset. In focusing the
     * result is shown and, if a touch area exists, a reset is queued for 3000 ms later.
     */
    public final void onAutoFocusComplete(boolean success, boolean smartFocus) {
        if (focusState == FOCUS_STATE_IDLE) {
            return;
        } else if (focusState == FOCUS_STATE_FOCUSING_SNAP_ON_FINISH) {
            if (success) {
                focusState = FOCUS_STATE_SUCCESS;
            } else {
                focusState = FOCUS_STATE_FAIL;
            }
            applyFocusState();
            cancelPendingFocus();
        } else if (focusState == FOCUS_STATE_FOCUSING) {
            if (success) {
                focusState = FOCUS_STATE_SUCCESS;
            } else {
                focusState = FOCUS_STATE_FAIL;
            }
            applyFocusState();
            if (focusAreas != null) {
                handler.sendEmptyMessageDelayed(0, 3000L);
            }
        }
    }

    /**
     * Answers "auto" whenever the camera lists it (focus-area support already implies it), and
     * otherwise the current parameter mode; the answer is also cached in focusMode.
     */
    public final String getFocusMode() {
        if (forcedFocusMode != null) {
            return forcedFocusMode;
        } else {
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (focusAreaSupported && getFocusAreas() != null) {
                focusMode = "auto";
            } else if (CameraUtils.listContains("auto", supportedFocusModes)) {
                focusMode = "auto";
            } else {
                focusMode = parameters.getFocusMode();
            }
            return focusMode;
        }
    }

    /**
     * Taps are ignored before a listener is set and while in snap-on-finish (2). A tap that
     * follows a running or finished touch focus first resets it.
     */
    public final void focusAt(int x, int y) {
        if (!isInitialized()) {
            return;
        } else if (focusState == 2) {
            return;
        }

        if (focusAreas != null && (focusState == 1 || focusState == 3 || focusState == 4)) {
            reset();
        }

        // the focus area covers 5% of the preview size
        float f = 0.05F;

        int widthMeasure = (int) (previewWidth * f);
        int heightMeasure = (int) (previewHeight * f);

        // The callback may return null; the areas then keep their previous rectangles, but the
        // indicator still moves and focus still starts.
        Point p = callback.convertToPreviewPoint(x, y);

        if (p != null) {
            if (focusAreaSupported) {
                // Each list is created once with weight 1, and later taps reuse its Rect.
                if (focusAreas == null) {
                    focusAreas = new ArrayList<>();
                    focusAreas.add(new Camera.Area(new Rect(), 1));
                }
                updateFocusArea(widthMeasure, heightMeasure, 1.0F, p.x, p.y, previewWidth, previewHeight,
                        ((Camera.Area) focusAreas.get(0)).rect);
            }
            if (meteringAreaSupported) {
                if (meteringAreas == null) {
                    meteringAreas = new ArrayList<>();
                    meteringAreas.add(new Camera.Area(new Rect(), 1));
                }
                updateFocusArea(widthMeasure, heightMeasure, 1.5F, p.x, p.y, previewWidth, previewHeight,
                        ((Camera.Area) meteringAreas.get(0)).rect);
            }
        }

        focusListener.setPosition(x, y);
        callback.resetFocusIndicator();

        // With focus-area support, any earlier queued reset is dropped so that it cannot clear the
        // new focus run. Without it, the state stays as it was and only a reset is scheduled for
        // 3000 ms later.
        if (focusAreaSupported) {
            callback.startAutoFocus();
            focusState = FOCUS_STATE_FOCUSING;
            applyFocusState();
            handler.removeMessages(0);
        } else {
            applyFocusState();
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 3000L);
        }
    }

    /**
     * Returns the live list of Camera.Area itself, so callers see later in-place updates and null
     * after a reset.
     */
    public final List getFocusAreas() {
        return focusAreas;
    }

    public final List getMeteringAreas() {
        return meteringAreas;
    }

    /**
     * Values of focusState: idle, focusing, focusing whose result must be shown on completion,
     * then the two finished results.
     */
    private static final int FOCUS_STATE_IDLE = 0;
    private static final int FOCUS_STATE_FOCUSING = 1;
    private static final int FOCUS_STATE_FOCUSING_SNAP_ON_FINISH = 2;

    private static final int FOCUS_STATE_SUCCESS = 3;
    private static final int FOCUS_STATE_FAIL = 4;

    /**
     * Message 0 is the only one handled, and it runs reset on the looper given to the constructor.
     */
    private final class FocusHandler extends Handler {

        public FocusHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    reset();
                    break;
            }
        }

    }

    /**
     * Implemented by the camera host; convertToPreviewPoint maps view touch coordinates to preview
     * pixels and may return null.
     */
    public interface FocusCallback {
        Point convertToPreviewPoint(int x, int y);

        void startAutoFocus();

        void cancelAutoFocus();

        boolean isFocusing();

        void resetFocusIndicator();
    }
}
