/* Stand-in for the streaming library's own classes that the bundled sources name but that are not in them (an RTMP streamer
 * feeding a media server, which is not rebuilt here): the called members only; nothing is encoded or sent. */
package com.dorsara.libstream;

/** Builds a audio encoder from its settings; none without them. */
public final class AudioEncoderBuilder {
    private AudioConfig config;

    public void setConfig(AudioConfig config) {
        this.config = config;
    }

    public AudioEncoder build() {
        return config == null ? null : new AudioEncoder(config);
    }
}
