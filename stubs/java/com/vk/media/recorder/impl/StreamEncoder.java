/* Stand-in for the streaming library the recorders are built on (an outside library, not served): it has no
 * encoders or connections, so a streamer never opens and a recorder on it reports that it can not record. */
package com.vk.media.recorder.impl;

import android.view.Surface;

import com.vk.media.recorder.impl.connection.ConnectionConfig;

import java.io.File;

/** An audio and video streamer; with no library it never opens. */
public class StreamEncoder extends Streamer {

    /** Opens the encoders: not available here. */
    public void open() {
        throw new IllegalStateException("no streaming library");
    }

    public void startAudio() {
    }

    public Surface getInputSurface() {
        return null;
    }

    public void startRecording(File file) {
        throw new IllegalStateException("no streaming library");
    }

    /** A connection's id; -1, none is made. */
    public int startStreaming(ConnectionConfig config) {
        return -1;
    }

    public void stopRecording() {
    }

    public void stopStreaming(int id) {
    }

    public void flush() {
    }

    public void stopVideo() {
    }

    public void stopAudio() {
    }

    public void release() {
    }
}
