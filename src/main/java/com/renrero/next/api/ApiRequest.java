package com.renrero.next.api;

import org.json.JSONObject;

/**
 * The API request base under the app's older name, for calls whose answer is only whether they
 * succeeded: the server answers 1 when it did.
 */
public class ApiRequest extends com.vk.api.base.ApiRequest<Boolean> {

    public ApiRequest(String method) {
        super(method);
    }

    public boolean parse(JSONObject json) {
        return json.optInt("response") == 1;
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        return parse(json);
    }
}
