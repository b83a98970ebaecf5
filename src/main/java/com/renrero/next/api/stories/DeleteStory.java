/*
 * Builds an execute.deleteStory request for one story of an owner and parses the reply's response
 * object as a stories list.
 */
package com.renrero.next.api.stories;

import com.vk.dto.stories.model.GetStoriesResponse;

import org.json.JSONObject;

public final class DeleteStory extends com.vk.api.base.ApiRequest {
    public DeleteStory(int ownerId, long storyId) {
        super("execute.deleteStory");
        putParam("func_v", 2);
        putParam("owner_id", ownerId).putParam("story_id", storyId);
    }

    /**
     * Returns null instead of throwing when the response key is missing or the model constructor
     * fails.
     */
    private static GetStoriesResponse parseStoriesResponse(JSONObject jsonObject) {
        try {
            JSONObject jo = jsonObject.getJSONObject("response");
            return new GetStoriesResponse(jo);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public final Object parseResponse(JSONObject jsonObject) throws Exception {
        return parseStoriesResponse(jsonObject);
    }
}
