/*
 * Builds the masks.getById call for the given mask ids, always requests extended output, and
 * unwraps the reply's response object into a MasksResponse.
 */
package com.renrero.next.api.masks;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

public final class GetMasksById extends ApiRequest {
    public GetMasksById(String mask_ids) {
        super("masks.getById");
        this.putParam("mask_ids", mask_ids);
        this.putParam("extended", "1");
    }

    @Override
    public final Object parseResponse(JSONObject response) throws Exception {
        return new MasksResponse(response.getJSONObject("response"));
    }
}
