package com.renrero.next.api.newsfeed;

import com.vk.api.base.ApiRequest;
import com.vk.dto.discover.trends.TrendItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The searches trending in the news (newsfeed.getTrends), each its query and a caption, shown
 * above the news search before anything is typed.
 */
public final class TrendsRequest extends ApiRequest<TrendItem[]> {

    public TrendsRequest() {
        super("newsfeed.getTrends");
    }

    @Override
    public TrendItem[] parseResponse(JSONObject json) {
        JSONObject response = json.optJSONObject("response");
        JSONArray items = response == null ? null : response.optJSONArray("items");
        TrendItem[] trends = new TrendItem[items == null ? 0 : items.length()];
        for (int i = 0; i < trends.length; i++) {
            JSONObject item = items.optJSONObject(i);
            trends[i] = new TrendItem(item.optString("text"), item.optString("caption", null));
        }
        return trends;
    }
}
