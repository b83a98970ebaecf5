/*
 * Handles the answer to the popular-search request sent by SearchHistoryModel.loadHints. It clears
 * the model's loadRequest so hints can be asked for again. On success it stores the returned list
 * as popularQueries, and in either case it notifies observers of the outcome.
 */
package com.vk.music.model;

import com.renrero.next.api.SimpleApiCallback;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.data.VKList;
import com.renrero.next.utils.L;

final class SearchHintsLoadCallback extends SimpleApiCallback {
    final SearchHistoryModel model;
    SearchHintsLoadCallback(SearchHistoryModel model) {
        this.model = model;
    }

    @Override
    public final void handleError(VKApiExecutionException exc) {
        // Cleared before anything else, so loadHints accepts a new request even after a failure.
        model.loadRequest = null;
        L.d("vk", exc.toString());

        model.notifyObservers(new PopularQueriesErrorNotifier(this, exc));
    }

    @Override
    public final void handleResult(Object result) {
        VKList list = (VKList) result;
        model.loadRequest = null;
        model.popularQueries = list;

        model.notifyObservers(new PopularQueriesLoadedNotifier(this));
    }
}
