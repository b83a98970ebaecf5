/*
 * Builds a users.get call for a set of ids and fields, and turns the server's response array into
 * one UserProfile per entry, kept in the order the array lists them.
 */
package com.renrero.next.live.api.requests;

import android.text.TextUtils;

import com.vk.api.base.ApiRequest;
import com.renrero.next.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * users.get for the given ids with the given fields, in the order the server lists them.
 */
public final class UsersGetRequest extends ApiRequest<List<UserProfile>> {
    public UsersGetRequest(int[] ids, String[] fields) {
        super("users.get");
        putParam("user_ids", ids);
        // The field names are joined with commas, so {"photo_100", "sex"} is sent as
        // "photo_100,sex".
        putParam("fields", TextUtils.join(",", fields));
    }

    @Override
    public List<UserProfile> parseResponse(JSONObject json) throws Exception {
        JSONArray items = json.getJSONArray("response");
        List<UserProfile> users = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            users.add(new UserProfile(items.getJSONObject(i)));
        }
        return users;
    }
}
