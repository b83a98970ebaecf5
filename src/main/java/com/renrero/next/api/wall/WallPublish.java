package com.renrero.next.api.wall;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Reposts a wall post to the user's own wall; gives the id of the new post.
 */
public final class WallPublish extends ApiRequest<Integer> {

    public WallPublish(int ownerId, int postId) {
        super("wall.repost");
        putParam("object", "wall" + ownerId + "_" + postId);
    }

    @Override
    public Integer parseResponse(JSONObject json) {
        return json.optJSONObject("response").optInt("post_id");
    }
}
