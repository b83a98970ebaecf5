package com.vk.api.crop;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Sends a call's signalling message (the calls engine's JSON) to the peer with the given id; the server answers
 * with the sent message's id.
 */
public final class ApiErrorCodes extends ApiRequest<Integer> {

    public ApiErrorCodes(int peerId, JSONObject message, int randomId) {
        super("messages.sendVoip");
        putParam("peer_id", peerId);
        putParam("message", message.toString());
        putParam("random_id", randomId);
    }

    @Override
    public Integer parseResponse(JSONObject response) throws Exception {
        return response.getInt("response");
    }
}
