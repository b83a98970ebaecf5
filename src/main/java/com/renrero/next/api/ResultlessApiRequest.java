package com.renrero.next.api;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * A request whose answer is only whether it was done: true for a "response" of 1.
 */
public class ResultlessApiRequest extends ApiRequest<Boolean> {

    public ResultlessApiRequest(String method) {
        super(method);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        return json.optInt("response") == 1;
    }
}
