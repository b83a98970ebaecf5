package com.vk.dto.stories.entities;

import org.json.JSONObject;

/**
 * One statistic of a story: its state and its count ({"state", "count"}).
 */
public final class StoryStat {
    public final StoryStatState state;
    public final int count;

    public StoryStat(JSONObject json) {
        state = StoryStatState.parse(json.optString("state"));
        count = json.optInt("count");
    }

    public StoryStatState getState() {
        return state;
    }

    public int getCount() {
        return count;
    }

    /** The statistic under key, null where the answer has none. */
    static StoryStat of(JSONObject json, String key) {
        JSONObject stat = json.optJSONObject(key);
        return stat != null ? new StoryStat(stat) : null;
    }
}
