/*
 * Carries a failed removal to each observer. notifyObserver casts it to
 * MusicPlayerModel.MusicPlayerListener and calls onTrackLoadError with the callback's owner and
 * the error.
 */
package com.vk.music.model;

import com.vk.im.api.exceptions.VKApiExecutionException;

/**
 * Tells the observers that removing the episode from the favourites failed.
 */
final class FaveRemoveErrorNotifier implements ObservableModel.Notifier {
	final FaveRemoveCallback callback;
	final VKApiExecutionException error;

	FaveRemoveErrorNotifier(FaveRemoveCallback callback, VKApiExecutionException error) {
		this.callback = callback;
		this.error = error;
	}

	/**
	 * An observer that is not a MusicPlayerListener makes the cast throw.
	 */
	@Override
	public final void notifyObserver(Object observer) {
		((MusicPlayerModel.MusicPlayerListener) observer).onTrackLoadError(callback.owner, error);
	}
}
