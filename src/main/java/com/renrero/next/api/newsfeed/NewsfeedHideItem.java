package com.renrero.next.api.newsfeed;

import com.vk.api.base.ApiRequest;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.Post;

import org.json.JSONObject;

/**
 * Hides one entry from the user's news feed as not interesting; true when the server did it.
 */
public final class NewsfeedHideItem extends ApiRequest<Boolean> {

    /** Only wall posts can be hidden one by one. */
    public static boolean isSupported(NewsEntry entry) {
        return entry instanceof Post;
    }

    public NewsfeedHideItem(NewsEntry entry, String ref) {
        super("newsfeed.ignoreItem");
        Post post = (Post) entry;
        putParam("type", "wall");
        putParam("owner_id", post.getOwnerId());
        putParam("item_id", post.getPostId());
        putParam("ref", ref);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        return json.optInt("response") == 1;
    }
}
