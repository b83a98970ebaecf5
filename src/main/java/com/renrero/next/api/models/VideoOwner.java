package com.renrero.next.api.models;

import com.renrero.next.UserProfile;
import com.vk.dto.common.VideoFile;

/**
 * A live video with its owner, a user or a community (the other slot is null); id is
 * "ownerId_videoId", the key under which the live screens keep it.
 */
public final class VideoOwner {
    public VideoFile video;
    public UserProfile user;
    public Group group;
    public String id;
    public int ownerId;
    public int videoId;
    /** Its place in the list it was opened from, -1 when none. */
    public int position;

    public VideoOwner(VideoFile video, int ownerId, int videoId, int position) {
        this.video = video;
        this.ownerId = ownerId;
        this.videoId = videoId;
        this.position = position;
        this.id = getKey(ownerId, videoId);
    }

    public static String getKey(int ownerId, int videoId) {
        return ownerId + "_" + videoId;
    }

    public VideoOwner(VideoFile video, UserProfile user, Group group) {
        this(video, video.ownerId, video.videoId, -1);
        this.user = user;
        this.group = group;
    }
}
