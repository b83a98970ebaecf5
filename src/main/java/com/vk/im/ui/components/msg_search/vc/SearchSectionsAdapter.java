package com.vk.im.ui.components.msg_search.vc;

import android.view.LayoutInflater;

import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListItemDecoration;
import com.vk.im.ui.components.msg_search.SearchState;

import java.util.List;

/**
 * Assumes the tab list holds the peers section at index 0 and the messages section at index 1.
 */
public final class SearchSectionsAdapter extends SearchPagerAdapter {

    private static final int PEERS_INDEX = 0;
    private static final int MESSAGES_INDEX = 1;
    public static final Companion Companion = new Companion();

    public SearchSectionsAdapter(List<SearchSection> tabs, SearchCallback callback, LayoutInflater inflater) {
        super(tabs, callback, inflater);
    }

    @Override
    public final void bindPage(int position, SearchPage page) {
        // Only the peers page gets dialog-style dividers.
        if (position == PEERS_INDEX) {
            // dialogs_list divider for the peers page
            page.getRecyclerView().addItemDecoration(new DialogsListItemDecoration(page.getView().getContext()));
        }
    }

    @Override
    public final void setSearchData(SearchState searchData) {
        // Before any page views exist the update is dropped entirely, so no data or filter is
        // stored for a later bind.
        if (getPageViews().isEmpty()) {
            return;
        }

        // Only sections flagged as changed get new data and the new filter. An unchanged section
        // keeps its previous filter.
        if (searchData.isPeersChanged()) {
            ((SearchSection) getTabs().get(PEERS_INDEX)).getDataSource().setSearchData(searchData.getPeersData());
            ((SearchSection) getTabs().get(PEERS_INDEX)).setFilter(searchData.getFilter());
        }
        if (searchData.isMessagesChanged()) {
            ((SearchSection) getTabs().get(MESSAGES_INDEX)).getDataSource().setSearchData(searchData.getMessagesData());
            ((SearchSection) getTabs().get(MESSAGES_INDEX)).setFilter(searchData.getFilter());
        }

        // Visibility is recomputed on every update, even when neither section changed.
        if (((SearchSection) getTabs().get(PEERS_INDEX)).hasResults()) {
            ((SearchPage) getPageViews().get(PEERS_INDEX)).show();
        } else {
            ((SearchPage) getPageViews().get(PEERS_INDEX)).hide();
        }

        if (((SearchSection) getTabs().get(MESSAGES_INDEX)).hasResults()) {
            ((SearchPage) getPageViews().get(MESSAGES_INDEX)).show();
        } else {
            ((SearchPage) getPageViews().get(MESSAGES_INDEX)).hide();
        }
    }

    public static final class Companion {
        private Companion() {}
    }
}
