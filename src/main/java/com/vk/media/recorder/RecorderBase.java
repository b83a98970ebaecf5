package com.vk.media.recorder;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

/**
 * A recorder of the camera's video: the file it records to, its profile, orientation and longest
 * duration, its state, and the listeners that get the platform recorder's events.
 */
public abstract class RecorderBase {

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
    private String outputPath;
    private long startTimeMs;
    private boolean paused;

    public abstract RecordingType getRecordingType();

    public abstract boolean start();

    public abstract void stop();

    public abstract boolean isRecording();

    public void release() {
        state = State.IDLE;
        paused = false;
    }

    /**
     * Picks the output file: a new file in the output path when that is a folder, else the path
     * itself.
     */
    public void prepare() {
        if (outputPath != null) {
            File path = new File(outputPath);
            outputFile = path.isDirectory() ? new File(path, "video_" + System.currentTimeMillis() + ".mp4") : path;
        }
        state = State.PREPARED;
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

    /** Milliseconds since recording started, 0 before. */
    public final long getDuration() {
        return state == State.RECORDING ? SystemClock.elapsedRealtime() - startTimeMs : 0;
    }

    public final void setProfile(CamcorderProfile profile) {
        currentProfile = profile;
    }

    public final void setOrientation(int orientation) {
        orientationHint = orientation;
    }

    public final void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public final void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public final String getOutputPath() {
        return outputPath;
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
