/* Stand-in for the streaming library's own classes that the bundled sources name but that are not in them (an RTMP streamer
 * feeding a media server, which is not rebuilt here): the called members only; nothing is encoded or sent. */
package com.dorsara.libstream;

/** A video encoder made from its settings. */
public final class VideoEncoder {
    final VideoConfig config;

    VideoEncoder(VideoConfig config) {
        this.config = config;
    }
}
