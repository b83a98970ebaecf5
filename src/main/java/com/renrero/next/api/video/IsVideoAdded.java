/*
 * Asks whether a video is added for the given target and yields a Boolean.
 */
package com.renrero.next.api.video;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

public final class IsVideoAdded extends ApiRequest
{
    public IsVideoAdded(int targetId, int ownerId, int videoId)
    {
        super("execute.isVideoAdded");
        putParam("target_id", targetId );
        putParam("owner_id", ownerId );
        putParam("video_id", videoId );
        putParam("func_v", 2 );
    }

    @Override
    public final Object parseResponse(JSONObject response) throws Exception
    {
        // A missing or non-numeric value falls back to 0 and yields false; any positive number
        // yields true.
        return response.optInt( "response", 0 ) > 0;
    }
}
