package com.vk.newsfeed.helpers.prefetch;

import com.vk.dto.newsfeed.entries.FriendsRecommendations;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.renrero.next.UserProfile;
import com.renrero.next.ui.entries.AttachmentState;

import java.util.ArrayList;
import java.util.List;

public final class FriendsRecommendationsPrefetcher extends PrefetchProvider {

    @Override
    public final int getItemCount(AttachmentState health) {
        int list = 0;
        NewsEntry entry = health.entry;
        if (!(entry instanceof FriendsRecommendations)) {
            entry = null;
        }
        FriendsRecommendations recommendations = (FriendsRecommendations) entry;
        if (recommendations != null) {
            ArrayList<UserProfile> users = recommendations.getProfiles();
            if (users != null) {
                list = users.size();
            }
        }
        return list;
    }

    @Override
    public final String getItemText(AttachmentState health, int item) {
        NewsEntry entry = health.entry;
        if (!(entry instanceof FriendsRecommendations)) {
            entry = null;
        }
        FriendsRecommendations recommendations = (FriendsRecommendations) entry;
        if (recommendations != null) {
            ArrayList<UserProfile> users = recommendations.getProfiles();
            if (users != null) {
                // Takes the profile photo at the same index. A missing profile at that index gives
                // null.
                UserProfile user = kotlin.collections.CollectionsKt.getOrNull(users, item);
                if (user != null) {
                    return user.photo;
                }
            }
        }
        return null;
    }
}
