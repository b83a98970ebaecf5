/*
 * Records camera frames through a codec encoder, one frame at a time. encodeFrame stores each
 * frame's bytes in pending, and the filler set in the constructor copies them into the codec's
 * input buffer during drain. prepare starts the encoder and start begins encoding. stop, or a tick
 * that fails, drains once more with true and then stops the encoder.
 */
package com.vk.media.recorder;

import android.annotation.TargetApi;
import android.os.Build;

import com.vk.media.MediaUtils.FrameMetadata;
import com.vk.media.frame.Frame;
import com.vk.media.gles.GlRenderer;

import java.nio.ByteBuffer;

/**
 * Records the camera's frames to a file through MediaEncoder2 (the platform codec and muxer): each
 * recorded frame's bytes are queued into the codec and its output drained into the file.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class CodecRecorder extends SurfaceRecorder {

    private final MediaEncoder2 encoder = new MediaEncoder2();
    /**
     * Holds the latest frame's bytes for one handoff only; the filler clears it, so a second fill
     * before the next frame gives 0 bytes.
     */
    private byte[] pending;

    public CodecRecorder() {
        encoder.setFiller(new MediaEncoder2.BufferFiller() {
            @Override
            public int fill(ByteBuffer buffer) {
                byte[] data = pending;
                pending = null;
                // If nothing is pending, or the frame is larger than the buffer (e.g. 460800 bytes
                // into a 400000-byte buffer), 0 bytes are filled and that frame is lost.
                if (data == null || data.length > buffer.capacity()) return 0;
                buffer.clear();
                buffer.put(data);
                return data.length;
            }
        });
    }

    @Override
    public RecordingType getRecordingType() {
        return RecordingType.ORIGINAL;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean prepare() {
        if (super.prepare()) {
            return true;
        }
        // Nothing is started until setProfile and an output path have supplied a profile and a
        // file.
        if (currentProfile == null || outputFile == null) {
            return false;
        }
        encoder.start(currentProfile.videoFrameHeight, currentProfile.videoFrameWidth, currentProfile.videoBitRate, 1, outputFile, false);
        state = State.PREPARED;
        onPrepared();
        return true;
    }

    @Override
    public boolean start() {
        if (!prepare()) {
            return false;
        }
        encoder.startEncoding();
        recording = true;
        state = State.RECORDING;
        return true;
    }

    @Override
    protected void encodeFrame(Frame frame, GlRenderer renderer, FrameMetadata metadata) {
        if (recording && frame != null) {
            syncStartTime();
            pending = frame.getData();
            encoder.drain(false);
        }
        super.encodeFrame(frame, renderer, metadata);
    }

    @Override
    protected boolean onTick(long time) {
        if (!super.onTick(time)) {
            stop();
            onFailure();
            return false;
        }
        return true;
    }

    @Override
    public void stop() {
        super.stop();
        // Only a running recording is drained and stopped, so a second stop just resets the timing
        // again.
        if (!recording) {
            return;
        }
        recording = false;
        encoder.drain(true);
        encoder.stop();
        state = State.IDLE;
    }

    @Override
    protected void onRelease() {
        stop();
        // Stops the encoder even when nothing was recording, for example when it was prepared but
        // never started.
        encoder.stop();
    }
}
