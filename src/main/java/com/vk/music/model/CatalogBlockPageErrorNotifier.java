package com.vk.music.model;

import com.vk.im.api.exceptions.VKApiExecutionException;

/**
 * Tells the views that a further page of the section failed to load.
 */
final class CatalogBlockPageErrorNotifier implements ObservableModel.Notifier {
	final CatalogBlockLoadCallback callback;
	final VKApiExecutionException error;

	CatalogBlockPageErrorNotifier(CatalogBlockLoadCallback callback, VKApiExecutionException error) {
		this.callback = callback;
		this.error = error;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((MusicDataSource.MusicDataListener) observer).onModelError(callback.model, error);
	}
}
