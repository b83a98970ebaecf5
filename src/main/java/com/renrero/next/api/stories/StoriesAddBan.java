/*
 * Builds an execute.storiesAddBan request for a single owner id, sent under the plural owners_ids
 * key, and parses the response object as a stories list.
 */
package com.renrero.next.api.stories;

import com.vk.dto.stories.model.GetStoriesResponse;

import org.json.JSONObject;

public final class StoriesAddBan extends com.vk.api.base.ApiRequest {
    public StoriesAddBan(int ownersIds) {
        super("execute.storiesAddBan");
        putParam("func_v", 3);
        putParam("owners_ids", ownersIds);
    }

    /**
     * Returns null if the response cannot be read or parsed.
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
