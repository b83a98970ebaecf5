package com.vk.music.model;

import com.vk.im.api.exceptions.VKApiExecutionException;

/**
 * Tells the observers that adding the episode to the favourites failed.
 */
final class FaveAddErrorNotifier implements ObservableModel.Notifier {
	final FaveAddCallback callback;
	final VKApiExecutionException error;

	FaveAddErrorNotifier(FaveAddCallback callback, VKApiExecutionException error) {
		this.callback = callback;
		this.error = error;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((MusicPlayerModel.MusicPlayerListener) observer).onTrackSaveError(callback.owner, error);
	}
}
