/*
 * Sends a sticker to a live stream, identified by owner and video id, and yields true without
 * reading the response.
 */
package com.renrero.next.api.video;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

public final class LiveSendSticker extends ApiRequest
{
    /**
     * Arguments run owner first, then stream, then sticker.
     */
    public LiveSendSticker(int streamOwnerId, int streamId, int stickerId)
    {
        super("video.liveSendSticker");
        putParam("owner_id", streamOwnerId);
        putParam("video_id", streamId);
        putParam("sticker_id", stickerId);
    }

    @Override
    public final Boolean parseResponse(JSONObject response) throws Exception
    {
        return true;
    }

    public final Boolean parseResult(JSONObject response) {
        return true;
    }
}
