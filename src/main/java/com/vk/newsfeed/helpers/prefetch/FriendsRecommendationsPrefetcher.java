/*
 * Lists the photos of the profiles in a friends-recommendations entry for prefetching, one item
 * per profile. Both methods narrow the entry the same way, so any other entry type, or a null
 * profile list, gives a count of 0 and null URLs.
 */
package com.vk.newsfeed.helpers.prefetch;

import com.vk.dto.newsfeed.entries.FriendsRecommendations;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.renrero.next.UserProfile;
import com.renrero.next.ui.entries.AttachmentState;

import java.util.ArrayList;
import java.util.List;

public final class FriendsRecommendationsPrefetcher extends PrefetchProvider {

    @Override
    public final int getItemCount(AttachmentState state) {
        int count = 0;
        NewsEntry entry = state.entry;
        if (!(entry instanceof FriendsRecommendations)) {
            entry = null;
        }
        FriendsRecommendations recommendations = (FriendsRecommendations) entry;
        if (recommendations != null) {
            ArrayList<UserProfile> users = recommendations.getProfiles();
            if (users != null) {
                count = users.size();
            }
        }
        return count;
    }

    @Override
    public final String getItemUrl(AttachmentState state, int index) {
        NewsEntry entry = state.entry;
        if (!(entry instanceof FriendsRecommendations)) {
            entry = null;
        }
        FriendsRecommendations recommendations = (FriendsRecommendations) entry;
        if (recommendations != null) {
            ArrayList<UserProfile> users = recommendations.getProfiles();
            if (users != null) {
                // getOrNull returns null for an index outside the list instead of throwing; for
                // three profiles, index 3 gives null.
                UserProfile user = kotlin.collections.CollectionsKt.getOrNull(users, index);
                if (user != null) {
                    return user.photo;
                }
            }
        }
        return null;
    }
}
