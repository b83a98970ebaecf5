/*
 * Sends the engine version and returns the reply's inner response object unparsed. Callers turn it
 * into a typed value through RESPONSE_MAPPER, which reads version as 0 and url as null when either
 * is missing.
 */
package com.renrero.next.api.masks;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

import io.reactivex.functions.Function;

/**
 * Asks where the mask engine's model for this engine version lies.
 */
public final class MasksGetModel extends ApiRequest<JSONObject> {

    /** Reads the reply into the model's version and address. */
    public static final Function<JSONObject, MasksGetModelResponse> RESPONSE_MAPPER = new Function<JSONObject, MasksGetModelResponse>() {
        @Override
        public MasksGetModelResponse apply(JSONObject response) {
            // The null default keeps an absent url apart from an empty string, so a reply without
            // an address yields url == null.
            return new MasksGetModelResponse(response.optInt("version"), response.optString("url", null));
        }
    };

    public MasksGetModel(int engineVersion) {
        super("masks.getModel");
        putParam("engine_version", engineVersion);
    }

    @Override
    public JSONObject parseResponse(JSONObject response) throws Exception {
        // getJSONObject throws when response is absent, so an error reply fails here before it
        // reaches the mapper.
        return response.getJSONObject("response");
    }

    public static final class MasksGetModelResponse {
        public final int version;
        public final String url;

        MasksGetModelResponse(int version, String url) {
            this.version = version;
            this.url = url;
        }
    }
}
