/*
 * Pairs a PlaylistRemoveCallback with the API error it ended in. notifyObserver casts each
 * observer to MusicPlayerModel.MusicPlayerListener and passes the callback's owner and the error
 * to onPauseError.
 */
package com.vk.music.model;

import com.vk.im.api.exceptions.VKApiExecutionException;

/**
 * Tells the observers that adding the track to the playlist failed.
 */
final class PlaylistRemoveErrorNotifier implements ObservableModel.Notifier {
	final PlaylistRemoveCallback callback;
	final VKApiExecutionException error;

	PlaylistRemoveErrorNotifier(PlaylistRemoveCallback callback, VKApiExecutionException error) {
		this.callback = callback;
		this.error = error;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((MusicPlayerModel.MusicPlayerListener) observer).onPauseError(callback.owner, error);
	}
}
