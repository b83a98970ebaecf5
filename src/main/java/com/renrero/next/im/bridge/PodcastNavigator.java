/*
 * Opens a podcast episode screen from an IM attachment's episode data.
 */
package com.renrero.next.im.bridge;

import android.content.Context;

import com.vk.im.engine.models.content.PodcastEpisode;
import com.vk.im.ui.forward.PodcastNavigation;
import com.vk.music.podcasts.single.PodcastFragment;

public final class PodcastNavigator implements PodcastNavigation {
    public static final PodcastNavigator INSTANCE = new PodcastNavigator();

    private PodcastNavigator() {
    }

    @Override
    public void openPodcast(final Context context, final PodcastEpisode podcastEpisode) {
        // The screen is identified by the episode's owner id and its own id, and no other episode
        // field is passed.
        new PodcastFragment.PodcastFragmentBuilder(podcastEpisode.getOwnerId(), podcastEpisode.getId()).start(context);
    }
}
