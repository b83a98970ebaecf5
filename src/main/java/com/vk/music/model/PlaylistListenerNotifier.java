/*
 * Passes one later page of tracks to a single observer. ObservableModel calls it once per
 * listener, and it hands over the model held by the callback together with only that page's
 * tracks, not the whole list.
 */
package com.vk.music.model;

import com.renrero.next.api.audio.AudioPageRequests;

final class PlaylistListenerNotifier implements ObservableModel.Notifier {
    final PlaylistLoadCallback callback;
    final AudioPageRequests.Response response;
    PlaylistListenerNotifier(PlaylistLoadCallback callback, AudioPageRequests.Response response) {
        this.callback = callback;
        this.response = response;
    }
    @Override
    public final void notifyObserver(Object listener) {
        ((MusicDataSource.MusicDataListener) listener).onTracksLoaded(callback.model, response.tracks);
    }
}
