package com.vk.sharing.action;

import com.vk.dto.common.VideoFile;

/**
 * The share sheet's actions for an object: a video as far as it may be reposted, a poll always to walls.
 */
public final class Actions {
    private Actions() {
    }

    public static ActionsInfo forVideo(VideoFile video) {
        return new ActionsInfo.Builder().setCanRepost(video.canRepost).setCanShare(video.canRepost).build();
    }

    public static ActionsInfo forPoll() {
        return new ActionsInfo.Builder().setCanRepost(true).build();
    }

    /** Reposting and sharing elsewhere. */
    public static ActionsInfo defaults() {
        return new ActionsInfo.Builder().setCanRepost(true).setCanShare(true).build();
    }

    public static ActionsInfo share() {
        return new ActionsInfo.Builder().setCanShare(true).build();
    }

    public static ActionsInfo repost() {
        return new ActionsInfo.Builder().setCanRepost(true).build();
    }
}
