package com.vk.music.model;

import com.vk.music.events.MusicEventListener;
import com.vk.music.events.TrackUpdateEvent;

/**
 * Puts a changed track in the place of the one it equals in the page's tracks.
 */
final class TrackUpdateEventHandler implements MusicEventListener<TrackUpdateEvent> {
    private final PlaylistMusicModel model;

    TrackUpdateEventHandler(PlaylistMusicModel model) {
        this.model = model;
    }

    @Override
    public void onEvent(TrackUpdateEvent event) {
        int index = model.dataContainer.tracks == null ? -1 : model.dataContainer.tracks.indexOf(event.track);
        if (index >= 0) {
            model.dataContainer.tracks.set(index, event.track);
            model.notifyObservers(observer -> ((MusicDataSource.MusicDataListener) observer).onModelUpdated(model));
        }
    }
}
