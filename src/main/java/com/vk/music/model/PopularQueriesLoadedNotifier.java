package com.vk.music.model;

/**
 * Tells the views that the popular queries have come.
 */
final class PopularQueriesLoadedNotifier implements ObservableModel.Notifier {
	final SearchHintsLoadCallback callback;

	PopularQueriesLoadedNotifier(SearchHintsLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void notifyObserver(Object observer) {
		((SearchHistory.SearchHistoryListener) observer).onHistoryChanged(callback.model);
	}
}
