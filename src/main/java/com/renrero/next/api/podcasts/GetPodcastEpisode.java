package com.renrero.next.api.podcasts;

import com.vk.api.base.ApiRequest;
import com.vk.music.dto.PodcastPage;

import org.json.JSONObject;

/**
 * A podcast episode's page: the episode, the owner's other episodes (at most count of them) and
 * whether the user may subscribe to the owner.
 */
public final class GetPodcastEpisode extends ApiRequest<PodcastPage> {

    public GetPodcastEpisode(int ownerId, int episodeId, int count) {
        super("podcasts.getEpisode");
        param("owner_id", ownerId);
        param("episode_id", episodeId);
        param("count", count);
    }

    @Override
    public PodcastPage parseResponse(JSONObject json) throws Exception {
        return new PodcastPage(json.getJSONObject("response"));
    }
}
