/*
 * Owns a swappable recorder, which must be attached with setRecorder before recording can do
 * anything, and keeps the max duration, recording type, output path and camera config it needs.
 * configure hands the preview camera to an OriginalRecorder and sets the orientation,
 * startRecording fills in a default output folder, prepares and starts the recorder, and pause,
 * resume and the queries pass through to it. Both listener callbacks from the recorder are routed
 * through this object to the RecordingListener, and errors are also tagged as a tracker session
 * key.
 */
package com.vk.camera;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.vk.analytics.eventtracking.VkTracker;
import com.vk.core.storage.AppStorage;
import com.vk.media.camera.CameraUtils;
import com.vk.media.camera.PreviewCamera;
import com.vk.media.recorder.OriginalRecorder;
import com.vk.media.recorder.RecorderBase;
import com.renrero.next.utils.L;

import java.io.File;

public abstract class RecorderController implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    protected static final String logTag = "c";

    // настройки
    protected int maxDuration = Integer.MAX_VALUE;
    /**
     * Read by setRecorder: only LIVE makes it reapply the stored outputPath to a newly attached
     * recorder.
     */
    protected RecorderBase.RecordingType recordingType = RecorderBase.RecordingType.ORIGINAL;

    // рабочие объекты
    protected PreviewCamera.CameraConfig cameraConfig;
    private CameraObject.RecordingListener listener;
    protected RecorderBase recorder;
    /**
     * Remembered so a recorder attached later in LIVE mode gets the same path; startRecording
     * clears it.
     */
    protected String outputPath;

    private void releaseRecorder() {
        if (recorder != null) {
            L.d(logTag, "release recorder " + recorder);
            recorder.release();
            recorder = null;
        }
    }

    /**
     * The value is always stored but only forwarded when positive; e.g. 0 is kept yet not sent
     * now, while setRecorder later forwards whatever is stored, 0 included.
     */
    public final void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        if(maxDuration > 0 && recorder != null){
            recorder.setMaxDuration(maxDuration);
        }
    }

    public final void setListener(CameraObject.RecordingListener listener) {
        this.listener = listener;
    }

    public void setRecordingType(RecorderBase.RecordingType recordingType) {
        this.recordingType = recordingType;
    }

    /**
     * The old recorder is released before the new one is installed, so each controller owns and
     * frees at most one recorder at a time; passing null just detaches.
     */
    public final void setRecorder(RecorderBase recorder) {
        // чистим предыдущий
        releaseRecorder();

        // добавляем новый
        if (recorder != null) {
            recorder.setMaxDuration(maxDuration);
            // Registering this controller means the recorder's info and error events reach onInfo
            // and onError below, which forward them to the listener.
            recorder.setOnInfoListener((MediaRecorder.OnInfoListener) this);
            recorder.setOnErrorListener((MediaRecorder.OnErrorListener) this);
        }

        this.recorder = recorder;

        // настраиваем, если в live режиме
        if (recordingType == RecorderBase.RecordingType.LIVE && !TextUtils.isEmpty(outputPath))
            setOutputPath(outputPath);
    }

    public final void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        if (recorder != null)
            recorder.setOutputPath(outputPath);
    }

    public final boolean hasRecorder() {
        return recorder != null;
    }

    /**
     * The config is stored even when false is returned, so takePicture can work before any
     * recorder is attached.
     */
    public final boolean configure(PreviewCamera.CameraConfig cameraConfig, int orientation) {
        // если камера или рекордер не готовы - ничего не делаем
        this.cameraConfig = cameraConfig;
        if (recorder == null || cameraConfig == null)
            return false;

        recorder.setOrientation(orientation);

        // Only OriginalRecorder receives the camera handle; other recorder types just get the
        // orientation.
        if (recorder instanceof OriginalRecorder) {
            OriginalRecorder rec = (OriginalRecorder)recorder;
            rec.setCamera(cameraConfig.getCamera());
        }

        return true;
    }

    public boolean takePicture(final CameraUtils.PictureCallback callback) {
        if (cameraConfig == null || callback == null)
            return false;

        // Returns true as soon as the capture is requested, not when it finishes; only the last
        // callback is supplied, and its bytes reach the caller with a null first argument.
        cameraConfig.takePicture(null, null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] bytes, Camera camera) {
                callback.onPictureTaken(null, bytes);
            }
        });

        return true;
    }

    public final CameraObject.RecordingListener getListener() {
        return listener;
    }

    /**
     * 0 when no recorder is attached, so callers needn't null-check.
     */
    public final long getDuration() {
        return recorder != null ? recorder.getDuration() : 0;
    }

    public boolean startRecording() {
        if (recorder != null) {
            // Clearing the path means a later setRecorder in LIVE mode won't reapply the path from
            // before this recording.
            outputPath = null;

            // инициализация выходной папки
            if (TextUtils.isEmpty(recorder.getOutputPath()))
                recorder.setOutputPath(AppStorage.getOutputDir());

            recorder.prepare();
            return recorder.start();
        }
        return false;
    }

    public final void pause() {
        if (recorder != null)
            recorder.pause();
    }

    public final void resume() {
        if (recorder != null)
            recorder.resume();
    }

    public final boolean isRecording() {
        // True while paused, or while still reported active.
        return recorder != null && (recorder.isPaused() || recorder.isActive());
    }

    public final File getOutputFile() {
        return recorder != null ? recorder.getOutputFile() : null;
    }

    public void release() {
        releaseRecorder();
    }

    public final RecorderBase.RecordingType getRecordingType() {
        return recordingType;
    }

    public final RecorderBase.State getState() {
        return recorder != null ? recorder.getState() : null;
    }

    /**
     * The listener is told first; then what equal to 1001 picks the recorder key, otherwise extra
     * equal to 2 picks the video encoder key, and any other value picks the audio one.
     */
    @Override
    public void onError(MediaRecorder recorder, int what, int extra) {
        if (listener != null)
            listener.onError();

        String sessionKey = "";
        if (what == 1001)
            sessionKey = "ERROR.RECORDER";
        else if (extra == 2)
            sessionKey = "ERROR.ENCODER_VIDEO";
        else
            sessionKey = "ERROR.ENCODER_AUDIO";

        if (!TextUtils.isEmpty(sessionKey))
            VkTracker.INSTANCE.setSessionKey(sessionKey);
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        if (listener != null)
            listener.onInfo(what, extra);
    }
}
