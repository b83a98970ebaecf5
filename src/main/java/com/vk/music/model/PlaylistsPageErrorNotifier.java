package com.vk.music.model;

import com.vk.im.api.exceptions.VKApiExecutionException;

/**
 * Tells the views that a further page of tracks failed to load.
 */
final class PlaylistsPageErrorNotifier implements ObservableModel.Notifier {
	final PlaylistLoadCallback callback;
	final VKApiExecutionException error;

	PlaylistsPageErrorNotifier(PlaylistLoadCallback callback, VKApiExecutionException error) {
		this.callback = callback;
		this.error = error;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((MusicDataSource.MusicDataListener) observer).onModelError(callback.model, error);
	}
}
