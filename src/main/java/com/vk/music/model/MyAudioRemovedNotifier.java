package com.vk.music.model;

/**
 * Tells the observers that the track was added to (or restored in) the account's music.
 */
final class MyAudioRemovedNotifier implements ObservableModel.Notifier {
	final MyAudioRemoveCallback callback;

	MyAudioRemovedNotifier(MyAudioRemoveCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((MusicPlayerModel.MusicPlayerListener) observer).onTrackChanged(callback.owner, callback.track);
	}
}
