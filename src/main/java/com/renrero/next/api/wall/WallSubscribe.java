package com.renrero.next.api.wall;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Subscribes to the new posts of an owner's wall, or unsubscribes; true when the server did it.
 */
public final class WallSubscribe extends ApiRequest<Boolean> {

    public WallSubscribe(int ownerId, boolean subscribe) {
        super(subscribe ? "wall.subscribe" : "wall.unsubscribe");
        putParam("owner_id", ownerId);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        return json.optInt("response") == 1;
    }
}
