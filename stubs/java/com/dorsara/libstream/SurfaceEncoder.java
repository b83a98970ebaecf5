/* Stand-in for the streaming library's own classes that the bundled sources name but that are not in them (an RTMP streamer
 * feeding a media server, which is not rebuilt here): the called members only; nothing is encoded or sent. */
package com.dorsara.libstream;

import android.view.Surface;

/** Feeds the video encoder from a Surface; with no encoder here it has no input surface. */
public final class SurfaceEncoder {
    private final StreamBuffer streamBuffer;
    private final Streamer.StreamerListener listener;
    private VideoEncoder videoEncoder;
    private boolean stopped;

    public SurfaceEncoder(StreamBuffer streamBuffer, Streamer.StreamerListener listener) {
        this.streamBuffer = streamBuffer;
        this.listener = listener;
    }

    public void setVideoEncoder(VideoEncoder encoder) {
        videoEncoder = encoder;
    }

    public Surface getSurface() {
        return null;
    }

    public void stop() {
        stopped = true;
    }
}
