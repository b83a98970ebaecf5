package com.dorsara.libstream;

import android.annotation.TargetApi;
import android.view.Surface;

/**
 * One of {@link Streamer} implementations.
 * This class is intended for API 18+ where Surface can be used as a video encoder input.
 */
@TargetApi(18)
public final class SurfaceStreamer extends Streamer {
    private SurfaceEncoder surfaceEncoder;

    protected SurfaceStreamer(int queueSize) {
        setQueueSize(queueSize);
    }

    @Override
    public final void release2() {
        super.release2();
        // Clearing the encoder makes getSurface return null and lets a later startVideo get past
        // its early return.
        surfaceEncoder = null;
    }

    /**
     * Repeat calls return early while a surface encoder exists. A null streamBuffer is taken to
     * mean the streamer was released.
     */
    public final void startVideo() {
        if (surfaceEncoder != null) {
            return;
        }
        if (streamBuffer == null) {
            throw new IllegalStateException("After release(), the streamer is no longer available");
        }

        // An existing video encoder is reused. Otherwise one is built from videoConfig.
        if (videoEncoder == null) {
            VideoEncoderBuilder videoEncoderBuilder = new VideoEncoderBuilder();
            videoEncoderBuilder.setConfig(videoConfig);
            videoEncoder = videoEncoderBuilder.build();

            if (videoEncoder == null) {
                throw new RuntimeException("VideoEncoder is null, check if streamer was built with AUDIO_ONLY mode");
            }
        }

        surfaceEncoder = new SurfaceEncoder(streamBuffer, listener);
        surfaceEncoder.setVideoEncoder(videoEncoder);
        videoSource = surfaceEncoder;
    }

    /**
     * Returns input Surface of internal video encoder
     * @return Input Surface of internal video encoder, or null if video is not started
     */
    public final Surface getSurface() {
        if (surfaceEncoder != null) {
            return surfaceEncoder.getSurface();
        }
        return null;
    }

    /**
     * The surface encoder is stopped and cleared, so getSurface returns null and a later
     * startVideo creates a new one.
     */
    public final void stopVideo() {
        if (surfaceEncoder != null) {
            surfaceEncoder.stop();
            surfaceEncoder = null;
        }
    }
}
