package com.vk.music.model;

import com.vk.im.api.exceptions.VKApiExecutionException;

/**
 * Tells the observers that adding the track to the account's music failed.
 */
final class MyAudioRemoveErrorNotifier implements ObservableModel.Notifier {
	final MyAudioRemoveCallback callback;
	final VKApiExecutionException error;

	MyAudioRemoveErrorNotifier(MyAudioRemoveCallback callback, VKApiExecutionException error) {
		this.callback = callback;
		this.error = error;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((MusicPlayerModel.MusicPlayerListener) observer).onPlayerError(callback.owner, error);
	}
}
