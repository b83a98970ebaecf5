/*
 * Builds an execute.storiesGetRepliesFull request for one story and wraps the response object in a
 * StoryStatsResponse.
 */
package com.renrero.next.api.stories;

import com.vk.dto.stories.model.StoryStatsResponse;

import org.json.JSONObject;

public final class GetStoriesRepliesFull extends com.vk.api.base.ApiRequest {
    public GetStoriesRepliesFull(int owner_id, int story_id, String access_key, int count, int load_views, int load_stat) {
        super("execute.storiesGetRepliesFull");
        putParam("owner_id", owner_id);
        putParam("story_id", story_id);
        putParam("access_key", access_key);
        putParam("count", count);
        // load_views and load_stat are sent exactly as the ints the caller passes.
        putParam("load_views", load_views);
        putParam("load_stat", load_stat);
    }

    @Override
    public final Object parseResponse(JSONObject jsonObject) throws Exception {
        // A missing response key or a failing constructor propagates as an exception rather than
        // returning null.
        return new StoryStatsResponse(jsonObject.getJSONObject("response"));
    }
}
