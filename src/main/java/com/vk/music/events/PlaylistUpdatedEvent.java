package com.vk.music.events;

import com.vk.music.dto.Playlist;

/**
 * A playlist's title, description or tracks were edited.
 */
public final class PlaylistUpdatedEvent extends MusicEvent {
    public final Playlist playlist;

    public PlaylistUpdatedEvent(Playlist playlist) {
        this.playlist = playlist;
    }
}
