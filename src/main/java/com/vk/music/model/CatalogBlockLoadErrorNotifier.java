/*
 * Carries a failed first-page load to each observer. notifyObserver casts the observer to
 * MusicDataSource.MusicDataListener and reports the error against the callback's model.
 */
package com.vk.music.model;

import com.vk.im.api.exceptions.VKApiExecutionException;

/**
 * Tells the views that the section's first page failed to load.
 */
final class CatalogBlockLoadErrorNotifier implements ObservableModel.Notifier {
	final CatalogBlockLoadCallback callback;
	final VKApiExecutionException error;

	CatalogBlockLoadErrorNotifier(CatalogBlockLoadCallback callback, VKApiExecutionException error) {
		this.callback = callback;
		this.error = error;
	}

	/**
	 * An observer of any other type fails the cast.
	 */
	@Override
	public final void notifyObserver(Object observer) {
		((MusicDataSource.MusicDataListener) observer).onModelError(callback.model, error);
	}
}
