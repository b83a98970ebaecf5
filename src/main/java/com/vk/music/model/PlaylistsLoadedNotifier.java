package com.vk.music.model;

/**
 * Tells the views that the music page's first page (and header) came.
 */
final class PlaylistsLoadedNotifier implements ObservableModel.Notifier {
	final PlaylistLoadCallback callback;

	PlaylistsLoadedNotifier(PlaylistLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((MusicDataSource.MusicDataListener) observer).onModelUpdated(callback.model);
	}
}
