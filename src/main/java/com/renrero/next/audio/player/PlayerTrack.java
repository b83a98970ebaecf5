package com.renrero.next.audio.player;

import android.os.Parcel;

import com.vk.core.serialize.Serializer;
import com.renrero.next.audio.MusicTrack;

/**
 * A track in the player's queue: a copy of the track with an id of its own, so that the same track queued twice stays
 * two entries.
 */
public final class PlayerTrack extends MusicTrack {
    private final long uniqueId;

    public PlayerTrack(MusicTrack track, long uniqueId) {
        this(track, uniqueId, Parcel.obtain());
    }

    private PlayerTrack(MusicTrack track, long uniqueId, Parcel parcel) {
        super(copyOf(track, parcel));
        parcel.recycle();
        this.uniqueId = uniqueId;
    }

    private static Serializer copyOf(MusicTrack track, Parcel parcel) {
        Serializer s = Serializer.of(parcel);
        track.serializeTo(s);
        parcel.setDataPosition(0);
        return s;
    }

    public long getUniqueId() {
        return uniqueId;
    }
}
