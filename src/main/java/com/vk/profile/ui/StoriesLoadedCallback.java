package com.vk.profile.ui;

import com.vk.dto.stories.model.GetStoriesResponse;

import io.reactivex.functions.Consumer;

/**
 * The page's stories came again (after a story of its owner was uploaded): the page shows them.
 */
final class StoriesLoadedCallback implements Consumer<GetStoriesResponse> {
    private final ProfileActivities<?> fragment;

    StoriesLoadedCallback(ProfileActivities<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(GetStoriesResponse response) {
        if (response == null || fragment.profile == null) {
            return;
        }
        fragment.profile.stories = response.containers;
        fragment.refreshContent();
    }
}
