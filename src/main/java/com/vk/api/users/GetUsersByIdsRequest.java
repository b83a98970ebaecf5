/*
 * Fetches several users in one users.get call and returns one UserProfile per returned entry, in a
 * VKList typed as List. The ids are joined into a comma list, and so are the requested fields.
 */
package com.vk.api.users;

import android.text.TextUtils;

import com.vk.api.base.ApiRequest;
import com.renrero.next.UserProfile;
import com.renrero.next.data.VKList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GetUsersByIdsRequest extends ApiRequest {

    public GetUsersByIdsRequest(int[] ids, String[] fields) {
        super("users.get");

        final StringBuilder builder = new StringBuilder();
        for (int id : ids) {
            // A comma goes before every id except the first, e.g. {5, 7, 9} becomes "5", ",7",
            // ",9" and so "5,7,9"; an empty array sends an empty string.
            builder.append(builder.length() == 0 ? id : "," + id);
        }

        putParam("user_ids", builder.toString());
        putParam("fields", TextUtils.join(",", fields));
    }

    @Override
    public final Object parseResponse(JSONObject jsonObject) throws Exception {
        final JSONArray response = jsonObject.getJSONArray("response");
        final List<UserProfile> profiles = new VKList<>();

        // Profiles are added in the order the response array lists them, which need not match the
        // order of the requested ids.
        for (int i = 0; i < response.length(); i++) {
            final JSONObject object = response.getJSONObject(i);
            profiles.add(new UserProfile(object));
        }

        return profiles;
    }
}
