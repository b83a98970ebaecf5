/*
 * Calls video.liveAddBan with the listed owner ids joined by commas, as in 1,2,3, and yields true
 * whatever the response body holds.
 */
package com.renrero.next.api.video;

import android.text.TextUtils;

import com.vk.api.base.ApiRequest;

import java.util.List;

import org.json.JSONObject;

public final class LiveAddBan extends ApiRequest
{
    public LiveAddBan(List<Integer> idsToAdd)
    {
        super("video.liveAddBan");
        putParam("owners_ids", TextUtils.join(",", idsToAdd));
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
