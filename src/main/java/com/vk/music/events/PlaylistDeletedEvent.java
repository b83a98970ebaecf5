package com.vk.music.events;

import com.vk.music.dto.Playlist;

/**
 * A playlist was deleted (or unfollowed).
 */
public final class PlaylistDeletedEvent extends MusicEvent {
    public final Playlist playlist;

    public PlaylistDeletedEvent(Playlist playlist) {
        this.playlist = playlist;
    }
}
