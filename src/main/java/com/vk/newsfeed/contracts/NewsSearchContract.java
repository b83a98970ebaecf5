package com.vk.newsfeed.contracts;

import com.vk.dto.discover.trends.TrendItem;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.lists.PaginationHelper;
import com.renrero.next.api.newsfeed.NewsfeedSearch;

public interface NewsSearchContract extends NewsfeedContract {

    interface NewsSearchPresenter extends NewsfeedListView {
        void showTrends(TrendItem[] trends);
        void resetSearch();
        void showHistory();
        void hideTrends();

        /** Shows the trends block as it is. */
        void showTrends();

        /** Fills the trends block's slots with the trends given. */
        void setTrends(TrendItem[] trends);
    }

    /** The presenter side under the name the presenter uses: a search's results paged by the server's cursor. */
    interface Presenter extends NewsfeedContract.Presenter, PaginationHelper.PageListener<NewsfeedSearch.List<NewsEntry>> {
        void setQuery(String query);
    }

    /**
     * Also receives pages of search results from the pagination helper, each a NewsfeedSearch list
     * of news entries.
     */
    interface NewsSearchView extends NewsfeedView, PaginationHelper.PageListener<NewsfeedSearch.List<NewsEntry>> {
        void searchNews(String query);
    }

}
