/*
 * Calls masks.hasNew and reduces the reply to the new_masks count, returned as an Integer.
 */
package com.renrero.next.api.masks;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

public final class HasNewMasksRequest extends ApiRequest {
    public HasNewMasksRequest() {
        super("masks.hasNew");
    }

    private static Integer getNewMasks(JSONObject jsonObject) throws Exception {
        // Any failure, such as a missing response object or new_masks key, is caught and yields 0,
        // so parsing this reply does not throw.
        try {
            return jsonObject.getJSONObject("response").getInt("new_masks");
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public final Object parseResponse(JSONObject response) throws Exception {
        return getNewMasks(response);
    }
}
