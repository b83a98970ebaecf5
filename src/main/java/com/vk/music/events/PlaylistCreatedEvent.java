package com.vk.music.events;

import com.vk.music.dto.Playlist;

/**
 * The user made a new playlist.
 */
public final class PlaylistCreatedEvent extends MusicEvent {
    public final Playlist playlist;

    public PlaylistCreatedEvent(Playlist playlist) {
        this.playlist = playlist;
    }
}
