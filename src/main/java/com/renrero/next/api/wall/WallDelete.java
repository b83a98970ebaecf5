package com.renrero.next.api.wall;

import com.vk.api.base.ApiRequest;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.Post;

import org.json.JSONObject;

/**
 * Deletes a post from its owner's wall; true when the server did it.
 */
public final class WallDelete extends ApiRequest<Boolean> {

    /** type is the post's kind (post_type); it is not sent. */
    public WallDelete(int ownerId, int postId, String type) {
        super("wall.delete");
        putParam("owner_id", ownerId);
        putParam("post_id", postId);
    }

    /**
     * The request that deletes a feed entry: a post's; null for an entry that is not a wall post,
     * so that nothing is sent.
     */
    public static WallDelete create(NewsEntry entry) {
        if (entry instanceof Post) {
            Post post = (Post) entry;
            return new WallDelete(post.getOwnerId(), post.getPostId(), post.getType());
        }
        return null;
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        return json.optInt("response") == 1;
    }
}
