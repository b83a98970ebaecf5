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

}
