package com.vk.music.model;

/**
 * Tells the views that the section's first page came.
 */
final class CatalogBlockLoadedNotifier implements ObservableModel.Notifier {
	final CatalogBlockLoadCallback callback;

	CatalogBlockLoadedNotifier(CatalogBlockLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((MusicDataSource.MusicDataListener) observer).onModelUpdated(callback.model);
	}
}
