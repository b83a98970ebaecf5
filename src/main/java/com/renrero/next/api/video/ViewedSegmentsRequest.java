package com.renrero.next.api.video;

import android.text.TextUtils;

import com.vk.api.base.ApiRequest;
import com.vk.core.utils.Range;

import org.json.JSONObject;

import java.util.List;

/**
 * video.viewSegments: the stretches of a video (owner id, video id) that the viewer watched, as
 * "start-end" pairs joined by commas; key is the video's key of the playback, source where it was
 * watched (0: the player).
 */
public final class ViewedSegmentsRequest extends ApiRequest<Integer> {
    public ViewedSegmentsRequest(List<Range> segments, int ownerId, int videoId, String key, int source) {
        super("video.viewSegments");
        putParam("owner_id", ownerId);
        putParam("video_id", videoId);
        putParam("segments", TextUtils.join(",", segments));
        putParam("key", key);
        putParam("source", source);
    }

    @Override
    public Integer parseResponse(JSONObject response) throws Exception {
        return response.getInt("response");
    }
}
