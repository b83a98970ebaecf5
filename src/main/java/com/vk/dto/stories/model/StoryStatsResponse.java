package com.vk.dto.stories.model;

import com.renrero.next.UserProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Who answered a story and how many saw it: {"replies": {"count", "items"}, "views": {"count"}}.
 */
public final class StoryStatsResponse {
    public final ArrayList<StoryEntry> replies = new ArrayList<>();
    public final int repliesCount;
    public final int viewsCount;

    public StoryStatsResponse(JSONObject json) throws JSONException {
        JSONObject repliesJson = json.optJSONObject("replies");
        JSONArray items = repliesJson != null ? repliesJson.optJSONArray("items") : null;
        for (int i = 0; items != null && i < items.length(); i++) {
            replies.add(new StoryEntry(items.getJSONObject(i)));
        }
        repliesCount = repliesJson != null ? repliesJson.optInt("count", replies.size()) : 0;
        JSONObject views = json.optJSONObject("views");
        viewsCount = views != null ? views.optInt("count") : 0;
    }
}
