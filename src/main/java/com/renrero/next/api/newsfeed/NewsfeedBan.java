package com.renrero.next.api.newsfeed;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Hides an owner's posts from the user's news feed: a positive id is a user, a negative one a group.
 */
public final class NewsfeedBan extends ApiRequest<Boolean> {

    public NewsfeedBan(int ownerId, String ref, String trackCode) {
        super("newsfeed.addBan");
        if (ownerId > 0) {
            putParam("user_ids", ownerId);
        } else {
            putParam("group_ids", -ownerId);
        }
        putParam("ref", ref);
        putParam("track_code", trackCode);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        return json.optInt("response") == 1;
    }
}
