package com.vk.music.model;

import com.vk.im.api.exceptions.VKApiExecutionException;

/**
 * Follows a failed load of the popular queries. The views keep what they show and have nothing to be told (the
 * error is logged), so that a view that loads the hints when it finds none does not ask again at once.
 */
final class PopularQueriesErrorNotifier implements ObservableModel.Notifier {
	final SearchHintsLoadCallback callback;
	final VKApiExecutionException error;

	PopularQueriesErrorNotifier(SearchHintsLoadCallback callback, VKApiExecutionException error) {
		this.callback = callback;
		this.error = error;
	}

	@Override
	public final void notifyObserver(Object observer) {
	}
}
