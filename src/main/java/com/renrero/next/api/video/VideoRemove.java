package com.renrero.next.api.video;

import android.text.TextUtils;

import com.renrero.next.api.ResultlessApiRequest;

/**
 * video.delete: removes a video from the target's videos (for an added video, the target's copy).
 */
public final class VideoRemove extends ResultlessApiRequest
{
    public VideoRemove(int ownerId, int videoId, int targetId)
    {
        super("video.delete");
        putParam("owner_id", ownerId);
        putParam("video_id", videoId);
        putParam("target_id", targetId);
    }

    public final VideoRemove setTrackCode(String code)
    {
        if (!TextUtils.isEmpty(code))
            putParam("track_code", code);
        return this;
    }
}
