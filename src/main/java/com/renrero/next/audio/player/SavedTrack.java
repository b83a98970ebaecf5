/*
 * A queued track plus the time it was saved at, stored and restored through the Serializer. The
 * track is copied by writing it into a fresh Parcel, rewinding it and handing that Serializer to
 * the MusicTrack constructor. The stored form is the track's own fields followed by savedAt as one
 * long.
 */
package com.renrero.next.audio.player;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.renrero.next.audio.MusicTrack;

/**
 * A track kept in the saved tracks (SavedTracks), with the time it was saved at.
 */
public final class SavedTrack extends MusicTrack {
    /**
     * Rebuilds a SavedTrack from what serializeTo wrote: the track's fields first, then savedAt.
     */
    public static final Serializer.Creator<SavedTrack> CREATOR = new Serializer.Creator<SavedTrack>() {
        @Override
        public SavedTrack createFromSerializer(@NonNull Serializer s) {
            return new SavedTrack(s);
        }

        @Override
        public SavedTrack[] newArray(int size) {
            return new SavedTrack[size];
        }
    };

    public final long savedAt;

    SavedTrack(MusicTrack track, long savedAt) {
        this(track, savedAt, android.os.Parcel.obtain());
    }

    private SavedTrack(MusicTrack track, long savedAt, android.os.Parcel parcel) {
        // The parcel is recycled only after the super constructor has read the track back from it.
        super(copyOf(track, parcel));
        parcel.recycle();
        this.savedAt = savedAt;
    }

    private SavedTrack(Serializer s) {
        super(s);
        // Read after super(s) has consumed the track's fields, matching the order in serializeTo.
        savedAt = s.readLong();
    }

    private static Serializer copyOf(MusicTrack track, android.os.Parcel parcel) {
        Serializer s = Serializer.of(parcel);
        track.serializeTo(s);
        // Rewinds to the start so that the reading constructor sees the bytes just written.
        parcel.setDataPosition(0);
        return s;
    }

    @Override
    public void serializeTo(@NonNull Serializer s) {
        // savedAt goes after the track's fields, the order the CREATOR reads them in.
        super.serializeTo(s);
        s.writeLong(savedAt);
    }
}
