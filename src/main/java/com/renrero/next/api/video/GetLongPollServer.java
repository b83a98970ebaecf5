/*
 * Requests the long-poll server for one video, sending extended output and the thumb_256 field,
 * and yields the server URL.
 */
package com.renrero.next.api.video;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

public final class GetLongPollServer extends ApiRequest
{
    public GetLongPollServer(final int itemOwnerId, final int itemId)
    {
        super( "video.getLongPollServer" );
        putParam("owner_id", itemOwnerId );
        putParam("video_id", itemId );
        putParam("extended", 1 );
        putParam("fields", "thumb_256" );
    }

    @Override
    public final Object parseResponse(JSONObject response) throws Exception
    {
        // Yields null when the response has no url; a missing response object throws
        // JSONException.
        return response.getJSONObject( "response" ).optString( "url", null );
    }
}
