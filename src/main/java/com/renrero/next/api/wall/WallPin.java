package com.renrero.next.api.wall;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Pins a post on its owner's wall, or unpins it; true when the server did it.
 */
public final class WallPin extends ApiRequest<Boolean> {

    public WallPin(int postId, int ownerId, boolean pin) {
        super(pin ? "wall.pin" : "wall.unpin");
        putParam("post_id", postId);
        putParam("owner_id", ownerId);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        return json.optInt("response") == 1;
    }
}
