/* Stand-in for the streaming library the recorders are built on (an outside library, not served): it has no
 * encoders or connections, so a streamer never opens and a recorder on it reports that it can not record. */
package com.vk.media.recorder.impl.utils;

import com.vk.media.recorder.impl.Streamer;

/** The encoders' settings. */
public class EncoderConfig {

    public static class AudioEncoderConfig {
        public int source;
        public int channels;
        public int sampleRate;
        public int bitRate;
    }

    public static class VideoEncoderConfig {
        public int format;
        public int bitRate;
        public Streamer.Resolution resolution;
    }
}
