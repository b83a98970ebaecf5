/*
 * Fetches one page of friend recommendations and returns a VKFromList of UserProfile that carries
 * next_from for the following page.
 */
package com.vk.api.execute;

import android.text.TextUtils;

import com.vk.api.base.ApiRequest;
import com.renrero.next.UserProfile;
import com.renrero.next.data.VKFromList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FriendsGetRecommendationsRequest extends ApiRequest {
    public FriendsGetRecommendationsRequest(String startFrom, int count) {
        super("friends.getRecommendations");
        // A null or empty cursor is not sent, so the first page is requested.
        if (!TextUtils.isEmpty(startFrom)) {
            putParam("start_from", startFrom);
        }
        putParam("count", count);
    }

    @Override
    public final Object parseResponse( JSONObject jSONObject) throws Exception {
        // A missing next_from does not throw, but a missing response or items array throws
        // JSONException.
        VKFromList list = new VKFromList(jSONObject.getJSONObject("response").optString("next_from"));
        JSONArray jSONArray = jSONObject.getJSONObject("response").getJSONArray("items");
        for (int i = 0; i < jSONArray.length(); i++) {
            list.add(new UserProfile(jSONArray.getJSONObject(i)));
        }
        return list;
    }
}
