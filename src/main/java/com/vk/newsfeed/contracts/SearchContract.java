package com.vk.newsfeed.contracts;

import com.renrero.next.api.models.StreamSearchOptions;

public interface SearchContract extends NewsfeedContract {

    interface SearchPresenter extends NewsfeedListView {
        void setSearchOptions(StreamSearchOptions options);
        void clearResults();
    }

    interface SearchView extends NewsfeedView {
        /**
         * Runs a search for the query within the named section. Both values are passed as plain
         * strings.
         */
        void search(java.lang.String query, java.lang.String section);
    }

    /** The stream filter screen: it shows the filters the server offers and the list. */
    interface View extends NewsfeedContract.View {
        void applySearchOptions(StreamSearchOptions options);

        void scrollToTop();
    }

    /** Loads the list for the chosen filter; a null type means every kind. */
    interface Presenter extends NewsfeedContract.Presenter {
        void onFilterSelected(java.lang.String groupId, java.lang.String type);
    }
}
