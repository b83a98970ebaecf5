package com.renrero.next.api.newsfeed;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Shows an owner's posts in the user's news feed again (undoes NewsfeedBan): a positive id is a user,
 * a negative one a group.
 */
public final class NewsfeedShowRequest extends ApiRequest<Boolean> {

    public NewsfeedShowRequest(int ownerId) {
        super("newsfeed.deleteBan");
        if (ownerId > 0) {
            putParam("user_ids", ownerId);
        } else {
            putParam("group_ids", -ownerId);
        }
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        return json.optInt("response") == 1;
    }
}
