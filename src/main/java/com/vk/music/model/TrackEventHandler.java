/*
 * Applies a track added or removed event to the current user's loaded tracks, then tells observers
 * through onModelUpdated. Nothing happens before the tracks have loaded, or on another owner's
 * page.
 */
package com.vk.music.model;

import com.vk.music.events.MusicEventListener;
import com.vk.music.events.TrackEvent;

import java.util.ArrayList;

/**
 * Mirrors a track added to or taken out of the user's music into the user's own music page.
 */
final class TrackEventHandler implements MusicEventListener<TrackEvent> {
    private final PlaylistMusicModel model;

    TrackEventHandler(PlaylistMusicModel model) {
        this.model = model;
    }

    @Override
    public void onEvent(TrackEvent event) {
        if (!model.isCurrentUser() || model.dataContainer.tracks == null) {
            return;
        }
        if (event.added) {
            // A track already present, by equals, is not added twice. A new one goes to the front
            // of a fresh copy of the list.
            if (!model.dataContainer.tracks.contains(event.track)) {
                model.dataContainer.tracks = new ArrayList<>(model.dataContainer.tracks);
                model.dataContainer.tracks.add(0, event.track);
            }
        } else {
            // Removal edits the list in place, and observers are notified even when the track was
            // absent.
            model.dataContainer.tracks.remove(event.track);
        }
        model.notifyObservers(observer -> ((MusicDataSource.MusicDataListener) observer).onModelUpdated(model));
    }
}
