package com.renrero.next.api.wall;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Takes back the like of a wall post (likes.delete); true when the server answered with the post's new like count.
 */
public final class WallUnlike extends ApiRequest<Boolean> {

    public WallUnlike(int postId, int ownerId) {
        super("likes.delete");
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
