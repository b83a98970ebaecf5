package com.vk.newsfeed.contracts;

import com.vk.dto.discover.DiscoverItem;
import com.vk.lists.PaginationHelper;
import com.vk.newsfeed.contracts.entries.EntriesListPresenter;
import com.renrero.next.data.VKList;

/**
 * The discover feed in full: a list of the entries the discover feed recommends, paged by the
 * server's cursor, that opens at the entry the user picked.
 */
public interface DiscoverContract {

    interface View extends NewsfeedContract.NewsfeedListView {
        /** Puts the entry at that list position at the top. */
        void scrollToPosition(int position);
    }

    interface Presenter extends EntriesListPresenter, PaginationHelper.PageListener<VKList<DiscoverItem>> {
    }
}
