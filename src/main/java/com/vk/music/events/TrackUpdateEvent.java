package com.vk.music.events;

import com.renrero.next.audio.MusicTrack;

/**
 * A track's data changed (its ids after it was restored to the user's music); lists holding it take the new one.
 */
public final class TrackUpdateEvent extends MusicEvent {
    public final MusicTrack track;

    public TrackUpdateEvent(MusicTrack track) {
        this.track = track;
    }
}
