/*
 * Requests stream search options without extended output and wraps the response object in a
 * StreamSearchOptions; a missing response object throws JSONException.
 */
package com.renrero.next.api.video;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.models.StreamSearchOptions;

import org.json.JSONObject;

public final class GetStreamSearchOptions extends ApiRequest
{
    public GetStreamSearchOptions()
    {
        super( "video.getStreamSearchOptions" );
        putParam("extended", 0 );
    }

    @Override
    public final Object parseResponse(JSONObject response) throws Exception
    {
        return new StreamSearchOptions( response.getJSONObject( "response" ) );
    }
}
