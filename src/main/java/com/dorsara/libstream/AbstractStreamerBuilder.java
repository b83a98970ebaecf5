package com.dorsara.libstream;

import android.content.Context;
import android.util.Log;

public abstract class AbstractStreamerBuilder {
    protected String userAgent = "Larix/1.0.32";
    protected Context context;
    protected Streamer.StreamerListener listener;
    protected VideoConfig videoConfig;
    protected AudioConfig audioConfig;
    protected int queueSize = 200;
    protected final int frameRate = 70;

    /**
     * Sets number of cached frames for network stream.
     * @param size max number of frames stored in queue
     */
    public final void setQueueSize(int size) {
        this.queueSize = size;
    }

    /**
     * Sets application context object
     * @param context Application context object
     */
    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * Sets callback which will be called on video streaming events
     * Make sure that handler returned by
     * {@link com.dorsara.libstream.Streamer.StreamerListener#getHandler()} is never null
     * @param listener Callback which will be called on video streaming events
     */
    public final void setListener(Streamer.StreamerListener listener) {
        this.listener = listener;
    }

    /**
     * Provide audio encoder settings
     * @param audioConfig audio encoder settings
     */
    public final void setAudioConfig(AudioConfig audioConfig) {
        this.audioConfig = audioConfig;
    }

    /**
     * Provide video encoder settings
     * @param videoConfig  video encoder settings
     */
    public final void setVideoConfig(VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    /**
     * Checks if configuration is valid
     * @return true if configuration is valid, false otherwise
     */
    protected final boolean isConfigValid() {
        // Every check runs instead of stopping at the first failure, so one call logs all missing
        // settings. Video and audio configs are not checked here.
        boolean result = true;

        if (context == null) {
            result = false;
            Log.e("StreamerBuilder", "Build failed: context is null");
        }

        if (userAgent == null) {
            result = false;
            Log.e("StreamerBuilder", "Build failed: user agent is null");
        }

        if (listener == null) {
            result = false;
            Log.e("StreamerBuilder", "Build failed: Listener is null");
        }
        // The handler is only queried when a listener exists, so a null listener is logged once
        // rather than throwing.
        if (listener != null) {
            if (listener.getHandler() == null) {
                result = false;
                Log.e("StreamerBuilder", "Build failed: Listener.getHandler() must return nonnull handler");
            }
        }

        return result;
    }

    /**
     * Returns null without throwing when no video config was set, so callers must handle a null
     * encoder.
     */
    protected final VideoEncoder buildVideoEncoder()
    {
        if (videoConfig == null) {
            Log.e("StreamerBuilder", "Build failed: video config is null");
            return null;
        }

        VideoEncoderBuilder videoEncoderBuilder = new VideoEncoderBuilder();
        videoEncoderBuilder.setConfig(videoConfig);
        return videoEncoderBuilder.build();
    }

    /**
     * Returns null without throwing when no audio config was set, so callers must handle a null
     * encoder.
     */
    protected final AudioEncoder buildAudioEncoder()
    {
        if (audioConfig == null) {
            Log.e("StreamerBuilder", "Build failed: audio config is null");
            return null;
        }

        AudioEncoderBuilder audioEncoderBuilder = new AudioEncoderBuilder();
        audioEncoderBuilder.setConfig(audioConfig);
        return audioEncoderBuilder.build();
    }

    /**
     * Both configs are passed as they stand, including null when one was never set.
     */
    protected final void applyConfigs(Streamer streamer) {
        streamer.setAudioConfig(audioConfig);
        streamer.setVideoConfig(videoConfig);
    }
}
