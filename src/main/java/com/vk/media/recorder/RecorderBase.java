package com.vk.media.recorder;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.vk.media.MediaUtils.FrameMetadata;
import com.vk.media.camera.CameraRender;
import com.vk.media.frame.Frame;
import com.vk.media.gles.GlRenderer;

import java.io.File;

/**
 * A recorder of the camera's video: the file it records to, its profile, orientation and longest
 * duration, its state, and the listeners that get the platform recorder's events. Recorders fed by the
 * camera's renderer get its frames through their Listener and count their time from the frames' times.
 */
public abstract class RecorderBase {

    protected static final String TAG = "RecorderBase";

    /** What the camera's renderer hands a recorder: the profile it records in, then each frame. */
    public interface Listener {
        void onPrepare(CamcorderProfile profile, boolean settingsChanged);

        void onFrame(Frame frame, GlRenderer renderer, FrameMetadata metadata);
    }

    public enum RecordingType {
        ORIGINAL, LOOP, LIVE
    }

    public enum State {
        IDLE, PREPARING, PREPARED, RECORDING
    }

    protected CamcorderProfile currentProfile;
    protected File outputFile;
    protected int orientationHint;
    protected int maxDuration;
    protected State state = State.IDLE;
    protected final MediaListener mediaListener = new MediaListener();
    private MediaRecorder.OnInfoListener onInfoListener;
    private MediaRecorder.OnErrorListener onErrorListener;
    /** Where the recording goes: a folder or file, or a live recorder's stream address. */
    protected String output;
    /** A live recorder's stream address (its output). */
    protected String url;
    protected boolean recording;
    protected Listener listener;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /** The renderer whose clock times the frames; clockEnabled while there is one. */
    protected CameraRender frameClock;
    protected boolean clockEnabled;
    /** The first recorded frame's time and the latest frame's time, in nanoseconds (-1: not started). */
    protected long startTime = -1;
    protected long frameTime;
    private int intervalMs;
    private boolean connected;
    private long startTimeMs;
    private boolean paused;

    public abstract RecordingType getRecordingType();

    public abstract boolean start();

    /** Ends the timing of a recording; subclasses stop their own output. */
    public void stop() {
        startTime = -1;
    }

    /** Ends a recording that is to be dropped; by default the same as stop(). */
    public void finish() {
        stop();
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isAsync() {
        return false;
    }

    public void release() {
        state = State.IDLE;
        paused = false;
    }

    /**
     * Picks the output: a live recorder streams to its address; else a new file in the output path
     * when that is a folder, or the path itself. A synchronous recorder (the platform's) is then
     * prepared; an asynchronous one is prepared by its encoder. True when the recorder is prepared.
     */
    public boolean prepare() {
        if (output != null && getRecordingType() == RecordingType.LIVE) {
            url = output;
            outputFile = null;
        } else if (output != null) {
            File path = new File(output);
            outputFile = path.isDirectory() ? new File(path, "video_" + System.currentTimeMillis() + ".mp4") : path;
        }
        if (!isAsync() && state == State.IDLE) {
            state = State.PREPARED;
        }
        return state == State.PREPARED || state == State.RECORDING;
    }

    /** Hands the renderer this recorder's listener; the renderer also times the frames. */
    public final void setRender(CameraRender render) {
        frameClock = render;
        clockEnabled = render != null;
        if (render != null) {
            render.setRecorderListener(listener);
        }
    }

    /** The longest a recording runs before its tick fails (0: up to the max duration). */
    public void setIntervalMs(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    /**
     * Takes a frame's time; false once the recording has run its interval (or max duration), which
     * ends it.
     */
    protected boolean onTick(long time) {
        frameTime = time;
        int limit = intervalMs > 0 ? intervalMs : maxDuration;
        return !recording || limit <= 0 || getDuration() < limit;
    }

    /** The recording ended on its own: the info listener hears that its longest duration was reached. */
    protected void onFailure() {
        mediaListener.onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
    }

    /** An encoder failed: 1001 is the whole recorder, else the video (extra 2) or audio (extra 1) encoder. */
    protected final void notifyError(int what, boolean video) {
        mediaListener.onError(null, what, video ? 2 : 1);
    }

    protected void onPrepared() {
    }

    protected void onSyncStart() {
        startTimeMs = SystemClock.elapsedRealtime();
    }

    /** A live stream is being written on the server. */
    protected void onStreamRecording() {
        onSyncStart();
    }

    protected final void setConnected(boolean connected) {
        this.connected = connected;
    }

    public final boolean isConnected() {
        return connected;
    }

    protected final void onStarted() {
        state = State.RECORDING;
        startTimeMs = SystemClock.elapsedRealtime();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final boolean isActive() {
        return state == State.RECORDING && isRecording();
    }

    public final State getState() {
        return state;
    }

    /** Milliseconds since recording started (from the frames' times once they come), 0 before. */
    public final long getDuration() {
        if (state != State.RECORDING) return 0;
        return startTime >= 0 ? (frameTime - startTime) / 1000000L : SystemClock.elapsedRealtime() - startTimeMs;
    }

    public void setProfile(CamcorderProfile profile) {
        currentProfile = profile;
    }

    public final void setOrientation(int orientation) {
        orientationHint = orientation;
    }

    public final void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public final void setOutputPath(String outputPath) {
        this.output = outputPath;
    }

    public final String getOutputPath() {
        return output;
    }

    public final File getOutputFile() {
        return outputFile;
    }

    public final void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public final void setOnErrorListener(MediaRecorder.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** Hands the platform recorder's events to the listeners set. */
    protected final class MediaListener implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            if (onInfoListener != null) {
                onInfoListener.onInfo(mr, what, extra);
            }
        }

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            if (onErrorListener != null) {
                onErrorListener.onError(mr, what, extra);
            }
        }
    }
}
