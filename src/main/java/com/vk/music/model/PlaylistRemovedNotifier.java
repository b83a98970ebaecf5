/*
 * Notifier posted after an AddToPlaylistRequest succeeds. It casts each observer to
 * MusicPlayerListener and passes it the owning model and the response's playlist through
 * onPlaylistChanged.
 */
package com.vk.music.model;

import com.renrero.next.api.audio.AddToPlaylistRequest;

final class PlaylistRemovedNotifier implements ObservableModel.Notifier {
	final PlaylistRemoveCallback callback;
	final AddToPlaylistRequest.Response response;

	PlaylistRemovedNotifier(PlaylistRemoveCallback callback, AddToPlaylistRequest.Response response) {
		this.callback = callback;
		this.response = response;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((MusicPlayerModel.MusicPlayerListener)observer).onPlaylistChanged(callback.owner, response.playlist);
	}
}
