package com.vk.music.model;

/**
 * Tells the observers that the podcast episode is in the favourites now.
 */
final class FaveAddedNotifier implements ObservableModel.Notifier {
	final FaveAddCallback callback;

	FaveAddedNotifier(FaveAddCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((MusicPlayerModel.MusicPlayerListener) observer).onTrackSaved(callback.owner, callback.track);
	}
}
