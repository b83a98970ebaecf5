package com.vk.dto.stories.model;

import com.vk.dto.stories.entities.StoryStatistic;
import com.renrero.next.UserProfile;
import com.renrero.next.data.VKList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A story's replies screen in one answer: {"replies": the stories that answered it, in the stories answer's form,
 * "views": {"count", "items"} the first page of who saw it (asked for by its author), "stats": its statistics (asked
 * for on a community's story)}.
 */
public final class StoryStatsResponse {
    public final GetStoriesResponse replies;
    public final VKList<UserProfile> viewers;
    public final StoryStatistic stat;

    public StoryStatsResponse(JSONObject json) throws JSONException {
        JSONObject repliesJson = json.optJSONObject("replies");
        replies = new GetStoriesResponse(repliesJson != null ? repliesJson : new JSONObject());
        JSONObject views = json.optJSONObject("views");
        viewers = views != null ? new VKList<>(views, UserProfile::new) : null;
        JSONObject stats = json.optJSONObject("stats");
        stat = stats != null ? new StoryStatistic(stats) : null;
    }
}
