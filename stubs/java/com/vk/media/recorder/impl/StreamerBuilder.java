/* Stand-in for the streaming library the recorders are built on (an outside library, not served): it has no
 * encoders or connections, so a streamer never opens and a recorder on it reports that it can not record. */
package com.vk.media.recorder.impl;

import android.content.Context;

import com.vk.media.recorder.impl.utils.EncoderConfig;

/** Builds a streamer from its settings. */
public class StreamerBuilder {

    public void setContext(Context context) {
    }

    public void setCallback(Streamer.StreamerCallback callback) {
    }

    public void setAudioConfig(EncoderConfig.AudioEncoderConfig config) {
    }

    public void setVideoConfig(EncoderConfig.VideoEncoderConfig config) {
    }

    public void setQuality(int quality) {
    }

    public StreamEncoder build(Streamer.MODE mode) {
        return new StreamEncoder();
    }
}
