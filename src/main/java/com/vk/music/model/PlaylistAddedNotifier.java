/*
 * Notifier posted after a RemoveFromPlaylistRequest succeeds. It calls onPlaylistTrackChanged on
 * each observer with the owning model, the response's playlist and the callback's track.
 */
package com.vk.music.model;

import com.renrero.next.api.audio.RemoveFromPlaylistRequest;

final class PlaylistAddedNotifier implements ObservableModel.Notifier {
	final PlaylistAddCallback callback;
	final RemoveFromPlaylistRequest.Response response;

	PlaylistAddedNotifier(PlaylistAddCallback callback, RemoveFromPlaylistRequest.Response response) {
		this.callback = callback;
		this.response = response;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((MusicPlayerModel.MusicPlayerListener)observer).onPlaylistTrackChanged(callback.owner, response.playlist, callback.track);
	}
}
