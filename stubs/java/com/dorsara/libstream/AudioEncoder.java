/* Stand-in for the streaming library's own classes that the bundled sources name but that are not in them (an RTMP streamer
 * feeding a media server, which is not rebuilt here): the called members only; nothing is encoded or sent. */
package com.dorsara.libstream;

/** A audio encoder made from its settings. */
public final class AudioEncoder {
    final AudioConfig config;

    AudioEncoder(AudioConfig config) {
        this.config = config;
    }
}
