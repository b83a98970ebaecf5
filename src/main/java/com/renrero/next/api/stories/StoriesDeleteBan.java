/*
 * Builds the execute.storiesDeleteBan counterpart of the ban request, sending one owner id as
 * owners_ids with func_v 3, and parses the reply as a stories list.
 */
package com.renrero.next.api.stories;

import com.vk.dto.stories.model.GetStoriesResponse;

import org.json.JSONObject;

public final class StoriesDeleteBan extends com.vk.api.base.ApiRequest {
    public StoriesDeleteBan(int ownersIds) {
        super("execute.storiesDeleteBan");
        putParam("func_v", 3);
        putParam("owners_ids", ownersIds);
    }

    /**
     * Any exception during parsing is swallowed, and null is returned.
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
