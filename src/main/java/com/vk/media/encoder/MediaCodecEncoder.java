/*
 * Encodes frames captured into a FrameBuffer as a forward-then-backward looping video using
 * MediaCodec and MediaMuxer. configure builds the codec from a camcorder profile, startRecording
 * sets the output file and starts the frame buffer on the worker's executor, and execute then runs
 * process once frames exist and nothing is running. process feeds frames at 50 ms timestamps until
 * the output reaches the target duration or 16 seconds of wall time pass. stop may come from
 * another thread: it clears running under the same lock the encoding loop holds on each pass.
 */
package com.vk.media.encoder;

import android.annotation.TargetApi;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.MemoryFile;
import android.os.SystemClock;
import android.util.Log;

import com.vk.media.MediaUtils;
import com.vk.media.frames.FrameBuffer;
import com.vk.media.camera.CameraUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

@TargetApi(18)
public final class MediaCodecEncoder extends MediaWorker {
    private File outputFile;
    private final FrameBuffer frameBuffer;
    private MediaCodec codec;
    /**
     * Result of CodecFactory.isFormatReady on the last configured format, handed to the frame
     * buffer when recording starts.
     */
    private boolean formatReady;
    private CamcorderProfile profile;

    public MediaCodecEncoder() {
        this.frameBuffer = new FrameBuffer();
        this.formatReady = false;
    }

    /**
     * The muxer is only started once a track was added, so stop is called only then; release
     * always runs.
     */
    private static void releaseMuxer(MediaMuxer mediaMuxer, int trackIndex) {
        if (mediaMuxer != null) {
            if (trackIndex != -1) {
                mediaMuxer.stop();
            }
            mediaMuxer.release();
        }
    }

    /**
     * Clears running first so the encoding loop leaves on its next pass; a failing codec stop is
     * swallowed so release still happens, and codec ends null, making isConfigured false.
     */
    private void releaseCodec() {
        this.running = false;
        if (this.codec != null) {
            try {
                this.codec.stop();
            } catch (Throwable t) {
                new StringBuilder("can't stop encoder ").append(t);
            }
            this.codec.release();
            this.codec = null;
        }
    }

    /**
     * An existing codec is kept as is, so the call from process rebuilds it only after stop has
     * released it. Empty size or no codec returns false inside the lock without stop; a configure
     * failure falls through to stop, which also shuts the executor down.
     */
    public final boolean configure(CamcorderProfile profile) {
        if (profile == null) {
            return false;
        }
        synchronized (this) {
            if (this.codec != null) {
                return true;
            }
            this.frameBuffer.clear();
            releaseCodec();
            this.profile = profile;
            MediaUtils.MetaData size = CameraUtils.getProfileSize(profile, true);
            if (size.isEmpty()) {
                return false;
            }
            this.codec = CodecFactory.createEncoder();
            if (this.codec == null) {
                return false;
            }
            // framesPerSecond holds the width here.
            int framesPerSecond = size.getWidth();
            int frameHeight = size.getHeight();
            // Bitrate is width times height times 5.6 (20 * 4 * 0.07), raised to the profile's
            // bitrate if that is higher; 640 by 480 gives 1,720,320.
            MediaFormat format = CodecFactory.createFormat(framesPerSecond, frameHeight, Math.max((int) (framesPerSecond * frameHeight * 20 * 4 * 0.07d), profile.videoBitRate), 20);
            if (CodecFactory.configure(this.codec, format)) {
                this.formatReady = CodecFactory.isFormatReady(format);
                return true;
            }
        }
        stop();
        return false;
    }

    public final boolean startRecording(File outputFile) {
        if (outputFile == null || this.codec == null) {
            new StringBuilder("can't start to file ").append(outputFile).append(" encoder ").append(this.codec);
            return false;
        }
        this.outputFile = outputFile;
        return this.frameBuffer.start(this.executor, this.formatReady);
    }

    @Override
    protected final boolean isReady() {
        // True only when frames were captured and no encode is in progress.
        return (this.frameBuffer.getFrames().isEmpty() || isRunning()) ? false : true;
    }

    /**
     * Afterwards the executor is shut down, so a later background execute on this instance is
     * rejected.
     */
    @Override
    public final void stop() {
        synchronized (this) {
            releaseCodec();
        }
        this.frameBuffer.clear();
        shutdownExecutor();
    }

    @Override
    protected final boolean process() {
        ArrayList<MemoryFile> frames = this.frameBuffer.getFrames();
        int frameCount = frames.size();
        // Needs three or more frames and an output file from startRecording.
        if (frameCount <= 2 || this.outputFile == null) {
            return false;
        }
        configure(this.profile);
        this.codec.start();
        this.running = true;
        // frames are played forward and then backward, without repeating the end frames
        int loopLength = frameCount * 2 - 2;
        // How many passes of the loop, at 50 ms per frame, fill 3000 ms, with a minimum of 3.
        // Example: 10 frames give loopLength 18, ceil(3000 / 900) = 4 passes, and a durationUs of
        // 3,600,000.
        int passes = Math.max((int) Math.ceil(3000.0d / ((double) (loopLength * 50))), 3);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        MediaMuxer mediaMuxer = null;
        int videoTrackIndex = -1;
        try {
            // Format 0 is MediaMuxer's MPEG-4 output.
            mediaMuxer = new MediaMuxer(this.outputFile.getAbsolutePath(), 0);
            ByteBuffer[] inputBuffers = this.codec.getInputBuffers();
            ByteBuffer[] outputBuffers = this.codec.getOutputBuffers();
            int durationUs = loopLength * passes * 50 * 1000;
            long startTime = SystemClock.elapsedRealtime();
            int logicIndex = 0;
            int writeIterations = 0;
            boolean reverse = false;
            int encodingDone = 0;
            // Reaching the 16,000 ms wall-clock limit ends the loop without encodingDone, so the
            // result is false.
            while (SystemClock.elapsedRealtime() - startTime <= 16000) {
                synchronized (this) {
                    if (!this.running) {
                        releaseMuxer(mediaMuxer, videoTrackIndex);
                        mediaMuxer = null;
                        break;
                    }
                    // The index moves before the read, so with 3 frames the order is 1, 2, 1, 0,
                    // 1, 2, and so on: frame 0 first appears on the way back, and each cycle has
                    // loopLength (4) reads.
                    if (logicIndex == 0) {
                        reverse = false;
                    } else if (logicIndex == frameCount - 1) {
                        reverse = true;
                    }
                    int inputBufferId = this.codec.dequeueInputBuffer(2500);
                    if (inputBufferId >= 0) {
                        if (reverse) {
                            logicIndex--;
                        } else {
                            logicIndex++;
                        }
                        ByteBuffer inputBuffer = inputBuffers[inputBufferId];
                        MemoryFile memoryFile = frames.get(logicIndex);
                        int chunkSize = this.frameBuffer.read(memoryFile, inputBuffer);
                        if (chunkSize > 0) {
                            // Timestamps step 50,000 µs per queued frame regardless of capture
                            // timing; no end-of-stream flag is queued, since the loop ends on the
                            // output timestamp.
                            this.codec.queueInputBuffer(inputBufferId, 0, chunkSize, writeIterations * 50 * 1000, 0);
                            writeIterations++;
                        } else {
                            // A failed read ends the loop with encodingDone 0, so the result is
                            // false.
                            break;
                        }
                    }
                    int outputBufferId = this.codec.dequeueOutputBuffer(bufferInfo, 2500);
                    if (outputBufferId >= 0) {
                        ByteBuffer muxBuffer = outputBuffers[outputBufferId];
                        // The track is added and the muxer started on the first output buffer,
                        // using the codec's current output format.
                        if (videoTrackIndex == -1) {
                            videoTrackIndex = mediaMuxer.addTrack(this.codec.getOutputFormat());
                            mediaMuxer.start();
                        }
                        // The first sample at or past durationUs marks success and is not written.
                        if (bufferInfo.presentationTimeUs >= ((long) durationUs)) {
                            encodingDone = 1;
                            break;
                        }
                        mediaMuxer.writeSampleData(videoTrackIndex, muxBuffer, bufferInfo);
                        this.codec.releaseOutputBuffer(outputBufferId, false);
                    }
                }
            }
            // Success needs the duration reached and running still set; the stop call after this
            // then clears it.
            boolean result = encodingDone != 0 && this.running;
            stop();
            releaseMuxer(mediaMuxer, videoTrackIndex);
            new StringBuilder("decoding time=").append(SystemClock.elapsedRealtime() - startTime).append(" frames: ").append(frameCount).append("/").append(writeIterations);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "can't decode " + e);
            stop();
            if (mediaMuxer != null) {
                try {
                    releaseMuxer(mediaMuxer, videoTrackIndex);
                } catch (Exception e2) {
                    Log.e(TAG, "can't release muxer " + e2);
                }
            }
            return false;
        }
    }

    public final FrameBuffer getFrameBuffer() {
        return this.frameBuffer;
    }

    public final boolean isConfigured() {
        return this.codec != null;
    }
}
