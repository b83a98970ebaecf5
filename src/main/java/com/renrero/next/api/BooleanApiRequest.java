package com.renrero.next.api;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * A request whose answer is whether it was done: true for a "response" of 1.
 */
public class BooleanApiRequest extends ApiRequest<Boolean> {

    public BooleanApiRequest(String method) {
        super(method);
    }

    @Override
    public Boolean parseResponse(JSONObject json) throws Exception {
        return parse(json);
    }

    public Boolean parse(JSONObject json) throws Exception {
        return parseBoolean(json);
    }

    public Boolean parseBoolean(JSONObject json) {
        return json.optInt("response") == 1;
    }
}
