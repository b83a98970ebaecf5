package com.renrero.next.live.api.models;

import com.vk.dto.common.VideoFile;

/**
 * Posted on the live EventBus when a broadcast's screen is closed; the screens showing that video
 * reset their views.
 */
public final class LiveCloseEvent {
    private VideoFile video;

    public static LiveCloseEvent create() {
        return new LiveCloseEvent();
    }

    public LiveCloseEvent setVideo(VideoFile video) {
        this.video = video;
        return this;
    }

    public VideoFile getVideo() {
        return video;
    }
}
