package com.renrero.next.live.api.models;

import com.vk.dto.common.VideoFile;

/**
 * Posted on the live EventBus with the broadcast that a donation is for.
 */
public final class VideoDonationEvent {
    private static final VideoDonationEvent instance = new VideoDonationEvent();
    public VideoFile video;

    public static VideoDonationEvent getInstance() {
        return instance;
    }

    public VideoDonationEvent forVideo(VideoFile video) {
        this.video = video;
        return this;
    }
}
