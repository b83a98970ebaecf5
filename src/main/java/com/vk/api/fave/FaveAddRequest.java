/*
 * Builds fave.addGroup with the group id and reads the reply as a flag.
 */
package com.vk.api.fave;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Bookmarks a community (fave.addGroup), by its positive id.
 */
public final class FaveAddRequest extends ApiRequest<Boolean> {
    public FaveAddRequest(int groupId) {
        super("fave.addGroup");
        putParam("group_id", groupId);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        // Only a response of exactly 1 gives true.
        return json.optInt("response") == 1;
    }
}
