/*
 * Sends a gift to a live stream and wraps the response object in a GiftSentResponse; a missing
 * response object throws JSONException.
 */
package com.renrero.next.api.video;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.models.GiftSentResponse;

import org.json.JSONObject;

public final class LiveSendGift extends ApiRequest
{
    /**
     * The constructor takes the stream id before its owner id, the reverse of the order in
     * LiveSendSticker.
     */
    public LiveSendGift(int streamId, int streamOwnerId, int gift_id, int guid, int confirm)
    {
        super("video.liveSendGift");
        putParam("video_id", streamId);
        putParam("owner_id", streamOwnerId);
        putParam("gift_id", gift_id);
        putParam("guid", guid);
        putParam("confirm", confirm);
    }

    @Override
    public final Object parseResponse(JSONObject response) throws Exception
    {
        return new GiftSentResponse(response.getJSONObject("response"));
    }
}
