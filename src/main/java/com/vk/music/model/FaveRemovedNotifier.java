package com.vk.music.model;

/**
 * Tells the observers that the podcast episode left the favourites.
 */
final class FaveRemovedNotifier implements ObservableModel.Notifier {
	final FaveRemoveCallback callback;

	FaveRemovedNotifier(FaveRemoveCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((MusicPlayerModel.MusicPlayerListener) observer).onTrackLoaded(callback.owner, callback.track);
	}
}
