package com.renrero.next.api.wall;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Likes a wall post (likes.add); true when the server answered with the post's new like count.
 */
public final class WallLike extends ApiRequest<Boolean> {

    public WallLike(int postId, int ownerId) {
        super("likes.add");
        putParam("type", "post");
        putParam("owner_id", ownerId);
        putParam("item_id", postId);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        JSONObject response = json.optJSONObject("response");
        return response != null && response.has("likes");
    }
}
