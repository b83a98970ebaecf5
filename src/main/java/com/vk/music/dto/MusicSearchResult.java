/*
 * Splits a list of tracks into those owned by the current user and all others, and keeps both
 * groups through parceling and merging. Each list is created only when its first track arrives, so
 * either getter returns null for a group that received no tracks. merge appends another result's
 * groups onto this one, so successive pages of results can build up in a single object.
 */
package com.vk.music.dto;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.vk.core.util.CollectionUtils;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.auth.AuthManager;

import java.util.ArrayList;
import java.util.List;

public class MusicSearchResult extends Serializer.StreamParcelableAdapter {

    public static final Serializer.Creator<MusicSearchResult> CREATOR = new Serializer.Creator<MusicSearchResult>() {
        @Override
        public MusicSearchResult createFromSerializer(@NonNull Serializer s) {
            return new MusicSearchResult(s);
        }

        @Override
        public MusicSearchResult[] newArray(int size) {
            return new MusicSearchResult[size];
        }
    };
    private List<MusicTrack> matchingTracks;
    private List<MusicTrack> otherTracks;

    /**
     * Private, so only CREATOR rebuilds an instance; it reads the matching tracks before the other
     * tracks, the same order serializeTo writes them.
     */
    private MusicSearchResult(Serializer s) {
        matchingTracks = s.readStreamParcelableList(MusicTrack.CREATOR);
        otherTracks = s.readStreamParcelableList(MusicTrack.CREATOR);
    }

    public MusicSearchResult(@NonNull List<MusicTrack> tracks) {
        // tracks owned by the current user are kept apart from the rest
        for(MusicTrack track : tracks) {
            // Example: tracks with owners [current, other, current] give two matching tracks and
            // one other track, and input order is kept within each group.
            if(AuthManager.isCurrentUser(track.ownerId)){
                matchingTracks = matchingTracks != null ? matchingTracks : new ArrayList<MusicTrack>();
                matchingTracks.add(track);
            }else{
                otherTracks = otherTracks != null ? otherTracks : new ArrayList<MusicTrack>();
                otherTracks.add(track);
            }
        }
    }

    public final List<MusicTrack> getMatchingTracks() {
        return matchingTracks;
    }

    @Override
    public final void serializeTo(Serializer s) {
        s.writeStreamParcelableList(matchingTracks);
        s.writeStreamParcelableList(otherTracks);
    }

    /**
     * Only non-null groups from the argument are copied. Their elements are added into this
     * object's own lists, so later changes to the argument's lists do not reach this object.
     */
    public final void merge(@NonNull MusicSearchResult result) {
        if (result.matchingTracks != null) {
            matchingTracks = matchingTracks != null ? matchingTracks : new ArrayList<MusicTrack>();
            matchingTracks.addAll(result.matchingTracks);
        }
        if (result.otherTracks != null) {
            otherTracks = otherTracks != null ? otherTracks : new ArrayList<MusicTrack>();
            otherTracks.addAll(result.otherTracks);
        }
    }

    public final List<MusicTrack> getOtherTracks() { return otherTracks; }

    public final boolean isEmpty() {
        return CollectionUtils.isEmpty(matchingTracks) && CollectionUtils.isEmpty(otherTracks);
    }
}
