package com.renrero.next.api.video;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.models.GiftSentResponse;

import org.json.JSONObject;

public final class LiveSendGift extends ApiRequest
{
    /**
     * Takes the stream id before the owner id, the reverse of LiveSendSticker's parameter order.
     */
    public LiveSendGift(int streamId, int streamOwnerId, int gift_id, int guid, int confirm)
    {
        super("video.liveSendGift");
        post("video_id", streamId);
        post("owner_id", streamOwnerId);
        post("gift_id", gift_id);
        post("guid", guid);
        post("confirm", confirm);
    }

    @Override
    public final Object parseResponse(JSONObject response) throws Exception
    {
        // Throws a JSONException if "response" is absent.
        return new GiftSentResponse(response.getJSONObject("response"));
    }
}
