/*
 * Builds a stories.hideReply request for one story, identified by owner, story id and access key,
 * and reads the response field as an integer.
 */
package com.renrero.next.api.stories;

import org.json.JSONObject;

public final class HideReply extends com.vk.api.base.ApiRequest {
    public HideReply(int owner_id, int story_id, String access_key) {
        super("stories.hideReply");
        putParam("owner_id", owner_id);
        putParam("story_id", story_id);
        putParam("access_key", access_key);
    }

    /**
     * Any read failure returns null, not an exception.
     */
    private static Integer parseInt(JSONObject jsonObject) {
        try {
            return jsonObject.getInt("response");
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public final Object parseResponse(JSONObject jsonObject) throws Exception {
        return parseInt(jsonObject);
    }
}
