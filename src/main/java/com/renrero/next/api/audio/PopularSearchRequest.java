package com.renrero.next.api.audio;

import com.renrero.next.data.VKList;
import com.vk.api.base.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The music searches most asked for, the most asked first: the hints of the search screen.
 */
public final class PopularSearchRequest extends ApiRequest<VKList<String>> {

    public PopularSearchRequest(int count) {
        super("audio.getPopularQueries");
        putParam("count", count);
    }

    @Override
    public VKList<String> parseResponse(JSONObject json) throws Exception {
        JSONArray items = json.getJSONObject("response").getJSONArray("items");
        VKList<String> queries = new VKList<>();
        for (int i = 0; i < items.length(); i++) {
            queries.add(items.getString(i));
        }
        return queries;
    }
}
