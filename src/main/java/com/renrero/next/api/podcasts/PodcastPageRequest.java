/*
 * Asks podcasts.getEpisodes for an owner's episodes with extended data. It then finds the owner
 * among the returned profiles or groups to fill the page's title and photo, and wraps the parsed
 * episodes in a PodcastListPage.
 */
package com.renrero.next.api.podcasts;

import com.renrero.next.audio.MusicTrack;
import com.renrero.next.data.VKList;
import com.vk.api.base.ApiRequest;
import com.vk.music.dto.PodcastListPage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The first page of an owner's podcast episodes, with the owner's name as the page's title and
 * the owner's photo as its description.
 */
public final class PodcastPageRequest extends ApiRequest<PodcastListPage> {
    /**
     * Kept so parseResponse knows which owner record to look for, and whether it is a community
     * (negative id) or a person.
     */
    private final int ownerId;

    public PodcastPageRequest(int ownerId, int count) {
        super("podcasts.getEpisodes");
        this.ownerId = ownerId;
        param("owner_id", ownerId);
        param("count", count);
        param("extended", 1);
    }

    @Override
    public PodcastListPage parseResponse(JSONObject json) throws Exception {
        JSONObject response = json.getJSONObject("response");
        String title = null, photo = null;
        // A negative ownerId means a community, whose record sits in groups under the positive id;
        // for example, ownerId -42 looks for id 42 in groups.
        JSONArray owners = response.optJSONArray(ownerId < 0 ? "groups" : "profiles");
        for (int i = 0; owners != null && i < owners.length(); i++) {
            JSONObject owner = owners.getJSONObject(i);
            // If no record matches, title and photo stay null; if several match, the last one
            // wins.
            if (owner.optInt("id") == Math.abs(ownerId)) {
                title = ownerId < 0 ? owner.optString("name") : owner.optString("first_name") + " " + owner.optString("last_name");
                // The null fallback leaves photo null, not empty, when photo_100 is missing.
                photo = owner.optString("photo_100", null);
            }
        }
        return new PodcastListPage(title, photo, new ArrayList<>(new VKList<>(response, MusicTrack.PARSER)));
    }
}
