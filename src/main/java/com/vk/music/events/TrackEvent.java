package com.vk.music.events;

import com.renrero.next.audio.MusicTrack;

/**
 * A track was added to the user's music (added) or taken out of it.
 */
public final class TrackEvent extends MusicEvent {
    public final MusicTrack track;
    public final boolean added;

    public TrackEvent(MusicTrack track, boolean added) {
        this.track = track;
        this.added = added;
    }
}
