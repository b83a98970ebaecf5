/*
 * Builds a friends.delete call for one user, optionally tagged with a track code, and parses
 * response.success as an Integer.
 */
package com.vk.api.execute;

import android.text.TextUtils;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

public final class FriendsDeleteRequest extends ApiRequest {
    public FriendsDeleteRequest(int userId) {
        super("friends.delete");
        putParam("user_id", userId);
    }

    public final FriendsDeleteRequest withTrackCode(String trackCode) {
        // A null or empty track code is not sent.
        if (!TextUtils.isEmpty(trackCode)) {
            putParam("track_code", trackCode);
        }
        return this;
    }

    private static Integer parseSuccess(JSONObject jSONObject) {
        try {
            return Integer.valueOf(jSONObject.getJSONObject("response").getInt("success"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final Object parseResponse( JSONObject jSONObject) throws Exception {
        return parseSuccess(jSONObject);
    }
}
