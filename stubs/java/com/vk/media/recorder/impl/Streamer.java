/* Stand-in for the streaming library the recorders are built on (an outside library, not served): it has no
 * encoders or connections, so a streamer never opens and a recorder on it reports that it can not record. */
package com.vk.media.recorder.impl;

import android.os.Handler;

/** The streaming library's states, sizes and callback. */
public abstract class Streamer {

    public enum MODE { AUDIO_VIDEO, VIDEO_ONLY, AUDIO_ONLY }

    public enum CAPTURE_STATE { STARTED, STOPPED, FAILED, ENCODER_FAIL }

    public enum CONNECTION_STATE { INITIALIZED, CONNECTED, SETUP, RECORD, DISCONNECTED }

    public enum RECORD_STATE { INITIALIZED, STARTED, STOPPED, FAILED }

    public enum STATUS { SUCCESS, CONN_FAIL, AUTH_FAIL, UNKNOWN_FAIL }

    public static final class Resolution {
        public final int width;
        public final int height;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface StreamerCallback {
        Handler getHandler();

        void onVideoCaptureStateChanged(CAPTURE_STATE state);

        void onAudioCaptureStateChanged(CAPTURE_STATE state);

        void onConnectionStateChanged(CONNECTION_STATE state, STATUS status);

        void onRecordStateChanged(RECORD_STATE state);
    }
}
