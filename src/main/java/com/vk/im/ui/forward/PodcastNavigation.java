package com.vk.im.ui.forward;

import android.content.Context;

import com.vk.im.engine.models.content.PodcastEpisode;

/**
 * Opens a message's podcast episode.
 */
public interface PodcastNavigation {
    void openPodcast(Context context, PodcastEpisode podcastEpisode);
}
