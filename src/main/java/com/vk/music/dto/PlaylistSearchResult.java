/*
 * Splits a list of playlists into those owned by the current user and the rest, and keeps both
 * groups through parceling and merging. The group lists are created lazily on first use, so
 * getMatchingPlaylists or getOtherPlaylists returns null for a group that never received a
 * playlist. merge combines several result pages into one object, and isEmpty reports whether both
 * groups are empty.
 */
package com.vk.music.dto;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.vk.core.util.CollectionUtils;
import com.renrero.next.auth.AuthManager;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSearchResult extends Serializer.StreamParcelableAdapter {

    public static final Serializer.Creator<PlaylistSearchResult> CREATOR = new Serializer.Creator<PlaylistSearchResult>() {
        @Override
        public PlaylistSearchResult createFromSerializer(@NonNull Serializer s) {
            return new PlaylistSearchResult(s);
        }

        @Override
        public PlaylistSearchResult[] newArray(int size) {
            return new PlaylistSearchResult[size];
        }
    };
    private List<Playlist> matchingPlaylists;
    private List<Playlist> otherPlaylists;

    /**
     * Reached only through CREATOR; it reads the matching playlists first and then the other
     * playlists, matching the write order in serializeTo.
     */
    private PlaylistSearchResult(Serializer s) {
        matchingPlaylists = s.readStreamParcelableList(Playlist.CREATOR);
        otherPlaylists = s.readStreamParcelableList(Playlist.CREATOR);
    }

    public PlaylistSearchResult(@NonNull List<Playlist> playlists) {
        // playlists owned by the current user are kept apart from the rest
        for(Playlist playlist : playlists) {
            // Example: three playlists owned by the current user, someone else and the current
            // user yield two matching playlists and one other playlist.
            if(AuthManager.isCurrentUser(playlist.ownerId)){
                matchingPlaylists = matchingPlaylists != null ? matchingPlaylists : new ArrayList<Playlist>();
                matchingPlaylists.add(playlist);
            }else{
                otherPlaylists = otherPlaylists != null ? otherPlaylists : new ArrayList<Playlist>();
                otherPlaylists.add(playlist);
            }
        }
    }

    public final List<Playlist> getMatchingPlaylists() {
        return matchingPlaylists;
    }

    @Override
    public final void serializeTo(Serializer s) {
        s.writeStreamParcelableList(matchingPlaylists);
        s.writeStreamParcelableList(otherPlaylists);
    }

    /**
     * Appends the argument's groups after this object's existing entries. A null group in the
     * argument is skipped and leaves this side untouched, including leaving it null.
     */
    public final void merge(@NonNull PlaylistSearchResult result) {
        if (result.matchingPlaylists != null) {
            matchingPlaylists = matchingPlaylists != null ? matchingPlaylists : new ArrayList<Playlist>();
            matchingPlaylists.addAll(result.matchingPlaylists);
        }
        if (result.otherPlaylists != null) {
            otherPlaylists = otherPlaylists != null ? otherPlaylists : new ArrayList<Playlist>();
            otherPlaylists.addAll(result.otherPlaylists);
        }
    }

    public final List<Playlist> getOtherPlaylists() { return otherPlaylists; }

    public final boolean isEmpty() {
        return CollectionUtils.isEmpty(matchingPlaylists) && CollectionUtils.isEmpty(otherPlaylists);
    }
}
