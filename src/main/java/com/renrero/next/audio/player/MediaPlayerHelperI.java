package com.renrero.next.audio.player;

/**
 * A player of the playback service.
 */
public interface MediaPlayerHelperI {

    /**
     * Where a playback or a track action was started from; the API gets it as "ref".
     */
    interface PlayerCallback {
        String getRef();
    }
}
