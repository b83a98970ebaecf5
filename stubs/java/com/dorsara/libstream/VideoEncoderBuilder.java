/* Stand-in for the streaming library's own classes that the bundled sources name but that are not in them (an RTMP streamer
 * feeding a media server, which is not rebuilt here): the called members only; nothing is encoded or sent. */
package com.dorsara.libstream;

/** Builds a video encoder from its settings; none without them. */
public final class VideoEncoderBuilder {
    private VideoConfig config;

    public void setConfig(VideoConfig config) {
        this.config = config;
    }

    public VideoEncoder build() {
        return config == null ? null : new VideoEncoder(config);
    }
}
