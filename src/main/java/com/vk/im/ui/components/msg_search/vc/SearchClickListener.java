package com.vk.im.ui.components.msg_search.vc;

import android.view.View;

import com.vk.im.engine.models.SearchMode;

/**
 * Starts a search with a fixed query and mode when the view is clicked. A null callback makes the
 * click a no-op.
 */
final class SearchClickListener implements View.OnClickListener {
    final SearchCallback listener;
    final String query;
    final SearchMode mode;

    SearchClickListener(SearchCallback listener, String query, SearchMode mode) {
        this.listener = listener;
        this.query = query;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        SearchCallback callback = listener;
        if (callback != null) {
            callback.onSearch(query, mode);
        }
    }
}
