package com.renrero.next.api.video;

import com.vk.api.base.ApiRequest;

/**
 * The user stops watching a broadcast (video.liveLeave): no longer counted among its viewers.
 */
public final class LiveLeave extends ApiRequest<Object> {
    public LiveLeave(int ownerId, int videoId) {
        super("video.liveLeave");
        putParam("owner_id", ownerId);
        putParam("video_id", videoId);
    }
}
