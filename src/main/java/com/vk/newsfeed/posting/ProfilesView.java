/*
 * View contract for a list of user profiles tied to a PostingView presenter: showing paged
 * profiles or an empty state, echoing the search query, and telling whether a search is active.
 */
package com.vk.newsfeed.posting;

import com.vk.core.common.VkPaginationList;
import com.vk.common.list.ListItem;
import com.renrero.next.UserProfile;
import com.vk.mvp.MvpContract;

public interface ProfilesView extends MvpContract.MvpView<PostingContract.PostingView> {
    void hideEmptyState();

    boolean isSearching();

    void setResultCallback(ListItem listItem);

    void showEmptyState();

    void showProfiles(VkPaginationList<UserProfile> vkPaginationList);

    void showSearchQuery(String query);
}
