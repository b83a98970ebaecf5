package com.renrero.next.live.api.models;

import com.vk.dto.common.VideoFile;
import com.renrero.next.UserProfile;

/**
 * Posted on the live EventBus to open the donation form of a broadcast for a user; the screen
 * showing that video opens it.
 */
public final class DaStartEvent {
    private final VideoFile video;
    private final UserProfile user;

    public DaStartEvent(VideoFile video, UserProfile user) {
        this.video = video;
        this.user = user;
    }

    public VideoFile getVideo() {
        return video;
    }

    public UserProfile getUser() {
        return user;
    }
}
