/* Stand-in for the camera's preview (a device is not rebuilt here): a black surface with the
 * controls the camera screens call. A picture is a black frame of the preview's size; recording
 * keeps its state and zoom but writes no video; switching, flash, masks and restarts are only kept. */
package com.vk.camera.focus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.vk.camera.CameraObject;
import com.vk.cameraui.analytics.CameraAnalytics;
import com.vk.media.camera.callbacks.OnCameraResultListener;
import com.vk.media.recorder.RecorderBase;
import com.vk.stories.StoryCameraFragment;

public class CameraPreview extends FrameLayout {
    private final StoryCameraFragment.FinishListener finishListener;
    private final GestureDetector gestures;
    private OnClickListener doubleClickListener;
    private OnTouchListener externalTouchListener;
    private OnCameraResultListener resultListener;
    private CameraObject.RecordingListener recordingCallback;
    private CameraAnalytics cameraAnalytics;
    private RecorderBase.RecordingType recordingType = RecorderBase.RecordingType.ORIGINAL;
    private CameraObject.CameraMode mode = CameraObject.CameraMode.BACK;
    private int maxRecordingLengthMs;
    private boolean recording;
    private float zoomLevel;
    private int flashMode;
    private String mask;

    public CameraPreview(Context context, StoryCameraFragment.FinishListener finishListener) {
        super(context);
        this.finishListener = finishListener;
        setBackgroundColor(Color.BLACK);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClickListener != null) {
                    doubleClickListener.onClick(CameraPreview.this);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return externalTouchListener == null || externalTouchListener.onTouch(this, event);
    }

    public void setOnDoubleClickListener(OnClickListener listener) {
        doubleClickListener = listener;
    }

    public void setExternalTouchListener(OnTouchListener listener) {
        externalTouchListener = listener;
    }

    public void setOnCameraResultListener(OnCameraResultListener listener) {
        resultListener = listener;
    }

    public void setRecordingCallback(CameraObject.RecordingListener callback) {
        recordingCallback = callback;
    }

    public void setCameraAnalytics(CameraAnalytics analytics) {
        cameraAnalytics = analytics;
    }

    public void setMaxRecordingLengthMs(int ms) {
        maxRecordingLengthMs = ms;
    }

    public void setRecordingType(RecorderBase.RecordingType type) {
        recordingType = type;
    }

    public boolean isRecordingType(RecorderBase.RecordingType type) {
        return recordingType == type;
    }

    public CameraObject.CameraMode getCurrentMode() {
        return mode;
    }

    public void switchCamera() {
        mode = mode == CameraObject.CameraMode.BACK ? CameraObject.CameraMode.FRONT : CameraObject.CameraMode.BACK;
    }

    /** Takes a picture: a black frame of the preview's size, handed to the result listener. */
    public void takePicture() {
        final Bitmap frame = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        post(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.onPictureTaken(frame);
                }
            }
        });
    }

    public void startRecording() {
        recording = true;
    }

    public void stopRecording() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    /** Zoom between 0 (none) and 1 (the most). */
    public void setZoomLevel(float level) {
        zoomLevel = Math.max(0f, Math.min(1f, level));
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int mode) {
        flashMode = mode;
    }

    /** Puts on the mask of the given folder name (null takes it off). */
    public void applyMask(String name) {
        mask = name;
    }

    public void pausePreview() {
        recording = false;
    }

    public void restart() {
        recording = false;
    }

    public void stop() {
        recording = false;
    }

    public void release() {
        resultListener = null;
        recordingCallback = null;
    }

    /** The preview counts as started while it is on the screen. */
    public boolean isPreviewStarted() {
        return isAttachedToWindow();
    }

    /** No lens to focus here: autofocus is off. */
    public boolean isAutoFocusEnabled() {
        return false;
    }

    public void startAutoFocus() {
    }
}
