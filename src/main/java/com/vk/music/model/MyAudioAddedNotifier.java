package com.vk.music.model;

/**
 * Tells the observers that the track was deleted from the account's music.
 */
final class MyAudioAddedNotifier implements ObservableModel.Notifier {
	final MyAudioAddCallback callback;

	MyAudioAddedNotifier(MyAudioAddCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((MusicPlayerModel.MusicPlayerListener) observer).onTrackRemoved(callback.owner, callback.track);
	}
}
