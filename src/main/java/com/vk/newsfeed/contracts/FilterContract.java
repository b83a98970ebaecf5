/*
 * Declares the two roles of the filtered news feed on top of NewsfeedContract. FilterPresenter
 * adds filter, new-posts and refresh controls to the list role. FilterView adds checked-state and
 * page-loading callbacks for NewsfeedGet responses to the feed role.
 */
package com.vk.newsfeed.contracts;

import android.widget.CompoundButton;

import com.vk.dto.newsfeed.SituationalSuggest;
import com.vk.lists.PaginationHelper;
import com.vk.navigation.Navigable;
import com.renrero.next.api.newsfeed.NewsfeedGet;

public interface FilterContract extends NewsfeedContract {

    interface FilterPresenter extends NewsfeedListView, Navigable {
        void scheduleRefresh(int delay);
        void setFilter(int filterId, int sourceId);
        void selectFilter(int filterId, int sourceId, boolean needAnimate);

        void showFilter();
        void hideNewPosts();
        void showNewPosts();
        void hideFilter();

        boolean isFilterShown();

    }

    interface FilterView extends NewsfeedView, CompoundButton.OnCheckedChangeListener, PaginationHelper.PageListener<NewsfeedGet.Response> {
        void showSituationalSuggest(SituationalSuggest suggest, boolean hasAfter);
    }
}
