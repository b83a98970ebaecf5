/*
 * Pairs a PlaylistAddCallback with the API error it ended in. notifyObserver casts each observer
 * to MusicPlayerModel.MusicPlayerListener and passes the callback's owner and the error to
 * onQueueError.
 */
package com.vk.music.model;

import com.vk.im.api.exceptions.VKApiExecutionException;

/**
 * Tells the observers that removing the track from the playlist failed.
 */
final class PlaylistAddErrorNotifier implements ObservableModel.Notifier {
	final PlaylistAddCallback callback;
	final VKApiExecutionException error;

	PlaylistAddErrorNotifier(PlaylistAddCallback callback, VKApiExecutionException error) {
		this.callback = callback;
		this.error = error;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((MusicPlayerModel.MusicPlayerListener) observer).onQueueError(callback.owner, error);
	}
}
