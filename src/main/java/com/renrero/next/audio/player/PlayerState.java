package com.renrero.next.audio.player;

/**
 * Where playback stands: IDLE before anything was loaded, STOPPED once a track was let go.
 */
public enum PlayerState {
    IDLE,
    STOPPED,
    PLAYING,
    PAUSED;

    public boolean isPlaying() {
        return this == PLAYING;
    }
}
