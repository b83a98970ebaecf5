/* Stand-in for the streaming library's own classes that the bundled sources name but that are not in them (an RTMP streamer
 * feeding a media server, which is not rebuilt here): the called members only; nothing is encoded or sent. */
package com.dorsara.libstream;

import android.os.Handler;

/** A stream to a media server: holds its encoders' settings and its queue of frames to send. */
public abstract class Streamer {
    /** Receives the stream's events on the handler it gives. */
    public interface StreamerListener {
        Handler getHandler();
    }

    protected StreamBuffer streamBuffer = new StreamBuffer();
    protected StreamerListener listener;
    protected VideoConfig videoConfig;
    protected AudioConfig audioConfig;
    protected VideoEncoder videoEncoder;
    protected SurfaceEncoder videoSource;

    public final void setQueueSize(int size) {
        if (streamBuffer != null) streamBuffer.capacity = size;
    }

    public final void setVideoConfig(VideoConfig config) {
        videoConfig = config;
    }

    public final void setAudioConfig(AudioConfig config) {
        audioConfig = config;
    }

    /** Drops the queue and the encoders: the streamer can't be used after this. */
    public void release2() {
        streamBuffer = null;
        videoEncoder = null;
        videoSource = null;
    }
}
