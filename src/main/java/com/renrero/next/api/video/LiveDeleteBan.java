/*
 * Calls video.liveDeleteBan with the listed owner ids joined by commas; an empty list sends an
 * empty value, and both parse methods return true without reading the response.
 */
package com.renrero.next.api.video;

import android.text.TextUtils;

import com.vk.api.base.ApiRequest;

import java.util.List;

import org.json.JSONObject;

public final class LiveDeleteBan extends ApiRequest
{
    public LiveDeleteBan(List<Integer> idsToDelete)
    {
        super("video.liveDeleteBan");
        putParam("owners_ids", TextUtils.join(",", idsToDelete));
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
