/*
 * Builds a stories.hideAllReplies request for an owner and reads the reply's response field as an
 * integer.
 */
package com.renrero.next.api.stories;

import org.json.JSONObject;

public final class HideAllReplies extends com.vk.api.base.ApiRequest {
    public HideAllReplies(int owner_id) {
        super("stories.hideAllReplies");
        putParam("owner_id", owner_id);
    }

    /**
     * Returns null when response is missing or cannot be read as an int.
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
