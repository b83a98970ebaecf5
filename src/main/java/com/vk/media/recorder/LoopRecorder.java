/*
 * Buffers camera frames in a MediaCodecEncoder's frame buffer while recording, then flushes the
 * buffer and may run the encoder when recording ends. encodeFrame adds frames at a throttled rate
 * and then ticks. stop, release, finish and a failed tick all go through finishRecording, which
 * sets the state to PREPARED. prepare configures the sink, and both setProfile and start call it.
 */
package com.vk.media.recorder;

import android.media.CamcorderProfile;
import android.util.Log;

import com.vk.media.encoder.MediaCodecEncoder;
import com.vk.media.frame.Frame;
import com.vk.media.gles.GlRenderer;
import com.vk.media.MediaUtils.FrameMetadata;

public final class LoopRecorder extends SurfaceRecorder {

    private final MediaCodecEncoder frameSink = new MediaCodecEncoder();
    private long lastFrameTime = 0;

    public LoopRecorder() {
        super.setIntervalMs(2000);
    }

    @Override
    public RecordingType getRecordingType() {
        return RecordingType.LOOP;
    }

    @Override
    public void setProfile(CamcorderProfile profile) {
        super.setProfile(profile);
        // The buffer takes the new profile before prepare() reconfigures the encoder from
        // currentProfile.
        frameSink.getFrameBuffer().configure(profile);
        prepare();
    }

    @Override
    protected void encodeFrame(Frame frame, GlRenderer renderer, FrameMetadata metadata) {
        // Frames are ignored while the encoder is busy, before preparation, or when the frame is
        // null.
        if (frameSink.isRunning() || state == State.IDLE || frame == null) {
            return;
        }

        if (recording) {
            syncStartTime();
            state = State.RECORDING;

            // frames arriving less than 50 ms after the previous one are skipped
            final long currentTime = System.nanoTime();
            long timeDiff = currentTime - lastFrameTime;
            // Worked trace: a stored time of 0 always passes and stores the frame's time. A frame
            // 70 ms after the stored time gives timeDiff 20 ms, so the stored time becomes that
            // frame's time plus 20 ms.
            timeDiff -= 50000000L;

            if (timeDiff >= 0) {
                lastFrameTime = lastFrameTime == 0 ? currentTime : currentTime + timeDiff;
                frameSink.getFrameBuffer().addFrame(frame);
            }

            // Ticks on every recording frame, skipped or not, so a failed tick ends the recording.
            onTick(currentTime);
        }
    }

    @Override
    protected boolean onTick(final long time) {
        if (!super.onTick(time)) {
            onFailure();
            finishRecording(false);
            return false;
        }
        return true;
    }

    private void finishRecording(boolean reset) {
        // Duration and the recording flag are read before super.stop() and the reset below,
        // because both decide whether the encoder runs.
        final long duration = getDuration();

        super.stop();

        final boolean wasRecording = recording;

        recording = false;
        lastFrameTime = 0;

        if (duration != 0) {

			Log.i("LoopRecorder", "stop: recording=" + recording + " state=" + state + " duration=" + duration);

            super.setIntervalMs(2000);
            
            frameSink.getFrameBuffer().flush();

            if(!reset && wasRecording) {
                // The encoder runs only for a plain stop of a recording at least 1000 ms long.
                // finish() passes reset=true, so it only flushes.
                if (!frameSink.isRunning() && state != State.IDLE && duration >= 1000) {
					frameSink.execute(new AutoStopCallback(this), true);
                }
            }
        }
        
        state = RecorderBase.State.PREPARED;
    }

    @Override
    public void setIntervalMs(int intervalMs) {
        // Only 1000 is kept; any other value, e.g. 500, becomes 2000.
        if (intervalMs != 1000) {
            intervalMs = 2000;
        }
        super.setIntervalMs(intervalMs);
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean prepare() {
        if (state == State.PREPARED && frameSink.isConfigured()) {
            return true;
        }

        state = State.IDLE;

        if (frameSink.configure(currentProfile)) {
            state = State.PREPARED;
            onPrepared();
        }

        return super.prepare();
    }

    @Override
    public boolean start() {
        recording = false;

        prepare();
        recording = frameSink.startRecording(outputFile);
        

		Log.i("LoopRecorder", "start: state=" + state + " recording=" + recording);

        return recording;
    }

    @Override
    public void stop() {
        finishRecording(false);
    }

    @Override
    public void release() {
        finishRecording(false);
        // Overrides the PREPARED left by finishRecording, so the next prepare() reconfigures the
        // sink.
        state = State.IDLE;
        frameSink.stop();
    }

    @Override
    public void finish() {
        finishRecording(true);
    }

}
