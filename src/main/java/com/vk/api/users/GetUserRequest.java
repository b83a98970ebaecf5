/*
 * Fetches a single user through users.get, with photo_50 and photo_100 by default or with a
 * caller-chosen field list joined by commas. It parses the first entry of the response array into
 * a UserProfile.
 */
package com.vk.api.users;

import android.text.TextUtils;

import com.vk.api.base.ApiRequest;
import com.renrero.next.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GetUserRequest extends ApiRequest {

    public GetUserRequest(final int id) {
        this(id, new String[]{"photo_50", "photo_100"});
    }

    public GetUserRequest(final int id, final String[] fields) {
        super("users.get");

        putParam("user_ids", id);
        putParam("fields", TextUtils.join(",", fields));
    }

    @Override
    public final Object parseResponse(JSONObject jsonObject) throws Exception {
        final JSONArray response = jsonObject.getJSONArray("response");
        // Only index 0 is read; an absent or empty response array makes getJSONArray or
        // getJSONObject throw JSONException.
        final JSONObject user = response.getJSONObject(0);
        return new UserProfile(user);
    }
}
