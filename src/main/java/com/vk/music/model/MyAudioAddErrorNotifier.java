package com.vk.music.model;

import com.vk.im.api.exceptions.VKApiExecutionException;

/**
 * Tells the observers that deleting the track from the account's music failed.
 */
final class MyAudioAddErrorNotifier implements ObservableModel.Notifier {
	final MyAudioAddCallback callback;
	final VKApiExecutionException error;

	MyAudioAddErrorNotifier(MyAudioAddCallback callback, VKApiExecutionException error) {
		this.callback = callback;
		this.error = error;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((MusicPlayerModel.MusicPlayerListener) observer).onTrackRemoveError(callback.owner, error);
	}
}
