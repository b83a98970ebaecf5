package com.renrero.next.api.video;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.models.LiveSpectators;

import org.json.JSONObject;

/**
 * Who watches a broadcast (video.liveGetSpectators, named after its sibling live requests); with
 * join, the user counts as watching it from now on, until video.liveLeave.
 */
public final class LiveGetSpectators extends ApiRequest<LiveSpectators> {
    public LiveGetSpectators(int videoId, int ownerId, int count, boolean join) {
        super("video.liveGetSpectators");
        putParam("owner_id", ownerId);
        putParam("video_id", videoId);
        putParam("count", count);
        putParam("join", join ? 1 : 0);
    }

    @Override
    public LiveSpectators parseResponse(JSONObject json) throws Exception {
        return new LiveSpectators(json.getJSONObject("response"));
    }
}
