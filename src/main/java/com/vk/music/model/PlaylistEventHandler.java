/*
 * Applies playlist create, delete and update events to the model's cached playlists, but only on
 * the current user's page once its playlists have loaded. Each change is made on a copy, which
 * then replaces the container's list before observers hear onModelUpdated. A list an observer
 * already holds is not changed under it.
 */
package com.vk.music.model;

import com.vk.music.dto.Playlist;
import com.vk.music.events.MusicEvent;
import com.vk.music.events.MusicEventListener;
import com.vk.music.events.PlaylistCreatedEvent;
import com.vk.music.events.PlaylistDeletedEvent;
import com.vk.music.events.PlaylistUpdatedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's own music page's playlists in step with playlists made, edited and deleted elsewhere.
 */
final class PlaylistEventHandler implements MusicEventListener<MusicEvent> {
    private final PlaylistMusicModel model;

    PlaylistEventHandler(PlaylistMusicModel model) {
        this.model = model;
    }

    @Override
    public void onEvent(MusicEvent event) {
        if (!model.isCurrentUser() || model.dataContainer.playlists == null) {
            return;
        }
        List<Playlist> playlists = new ArrayList<>(model.dataContainer.playlists);
        if (event instanceof PlaylistCreatedEvent) {
            // A new playlist goes first: [A, B] becomes [C, A, B].
            playlists.add(0, ((PlaylistCreatedEvent) event).playlist);
        } else if (event instanceof PlaylistDeletedEvent) {
            playlists.remove(((PlaylistDeletedEvent) event).playlist);
        } else if (event instanceof PlaylistUpdatedEvent) {
            Playlist playlist = ((PlaylistUpdatedEvent) event).playlist;
            // Matching relies on Playlist.equals. An update for a playlist not in the list is
            // dropped without notifying anyone.
            int index = playlists.indexOf(playlist);
            if (index < 0) {
                return;
            }
            playlists.set(index, playlist);
        } else {
            return;
        }
        model.dataContainer.playlists = playlists;
        model.notifyObservers(observer -> ((MusicDataSource.MusicDataListener) observer).onModelUpdated(model));
    }
}
