package com.vk.music.model;

import com.vk.music.dto.Section;

/**
 * Tells the views that a further page of the section's tracks came.
 */
final class CatalogBlockPageLoadedNotifier implements ObservableModel.Notifier {
	final CatalogBlockLoadCallback callback;
	final Section section;

	CatalogBlockPageLoadedNotifier(CatalogBlockLoadCallback callback, Section section) {
		this.callback = callback;
		this.section = section;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((MusicDataSource.MusicDataListener) observer).onTracksLoaded(callback.model, section.tracks);
	}
}
