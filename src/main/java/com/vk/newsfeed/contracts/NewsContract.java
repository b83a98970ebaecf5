package com.vk.newsfeed.contracts;

import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.lists.PaginationHelper;
import com.renrero.next.data.VKFromList;

/**
 * The news feed screen: its list side, and a presenter that pages the feed by the server's cursor.
 */
public interface NewsContract extends NewsfeedContract {

    interface View extends NewsfeedContract.View {
    }

    interface Presenter extends NewsfeedContract.Presenter, PaginationHelper.PageListener<VKFromList<NewsEntry>> {
    }
}
