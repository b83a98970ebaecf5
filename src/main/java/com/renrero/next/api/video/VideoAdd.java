package com.renrero.next.api.video;

import android.text.TextUtils;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * video.add: adds another owner's video to the current user's videos; the answer is the new video's id.
 */
public final class VideoAdd extends ApiRequest<Integer>
{
    public VideoAdd(int ownerId, int videoId)
    {
        super("video.add");
        putParam("owner_id", ownerId);
        putParam("video_id", videoId);
    }

    public final VideoAdd setTrackCode(String code)
    {
        if (!TextUtils.isEmpty(code))
            putParam("track_code", code);
        return this;
    }

    @Override
    public final Integer parseResponse(JSONObject response) throws Exception
    {
        return response.getInt("response");
    }
}
