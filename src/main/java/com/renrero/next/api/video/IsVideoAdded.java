package com.renrero.next.api.video;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

public final class IsVideoAdded extends ApiRequest
{
    public IsVideoAdded(int targetId, int ownerId, int videoId)
    {
        super("execute.isVideoAdded");
        post( "taget_id", targetId );
        post( "owner_id", ownerId );
        post( "video_id", videoId );
        post( "func_v", 2 );
    }

    @Override
    public final Object parseResponse(JSONObject response) throws Exception
    {
        // The result is true only for a positive integer; a missing "response" gives false.
        return response.optInt( "response", 0 ) > 0;
    }
}
