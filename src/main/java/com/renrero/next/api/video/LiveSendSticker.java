package com.renrero.next.api.video;

import com.renrero.next.api.ApiRequest;

import org.json.JSONObject;

public final class LiveSendSticker extends ApiRequest
{
    /**
     * Takes the owner id before the stream id, the reverse of LiveSendGift's parameter order.
     */
    public LiveSendSticker(int streamOwnerId, int streamId, int stickerId)
    {
        super("video.liveSendSticker");
        post("owner_id", streamOwnerId);
        post("video_id", streamId);
        post("sticker_id", stickerId);
    }

    @Override
    public final Boolean parseResponse(JSONObject response) throws Exception
    {
        // Both parse paths return true without reading the body.
        return true;
    }

    @Override
    public final Boolean parseResult(JSONObject response) {
        return true;
    }
}
