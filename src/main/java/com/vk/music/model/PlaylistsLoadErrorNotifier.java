package com.vk.music.model;

import com.vk.im.api.exceptions.VKApiExecutionException;

/**
 * Tells the views that the music page's first page failed to load.
 */
final class PlaylistsLoadErrorNotifier implements ObservableModel.Notifier {
	final PlaylistLoadCallback callback;
	final VKApiExecutionException error;

	PlaylistsLoadErrorNotifier(PlaylistLoadCallback callback, VKApiExecutionException error) {
		this.callback = callback;
		this.error = error;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((MusicDataSource.MusicDataListener) observer).onModelError(callback.model, error);
	}
}
