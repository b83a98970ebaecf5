package com.renrero.next.api.groups;

import com.renrero.next.api.BooleanApiRequest;

/**
 * Joins a community (a closed one gets a join request), or answers "maybe" to an event's
 * invitation; ref tells where the user joined from.
 */
public final class GroupSubscribeRequest extends BooleanApiRequest {

    public GroupSubscribeRequest(int groupId, boolean notSure) {
        this(groupId, notSure, null);
    }

    public GroupSubscribeRequest(int groupId, boolean notSure, String ref) {
        super("groups.join");
        putParam("group_id", groupId);
        if (notSure)
            putParam("not_sure", 1);
        putParam("ref", ref);
    }

    /** Null or empty codes are not sent. */
    public final GroupSubscribeRequest setTrackCode(String code) {
        if (code != null && !code.isEmpty()) {
            putParam("track_code", code);
        }
        return this;
    }

    /**
     * Joined from a video: the video is where the user joined from.
     */
    public GroupSubscribeRequest(int groupId, boolean notSure, String ref, int videoId, int videoOwnerId) {
        this(groupId, notSure, ref);
        putParam("source_video", videoOwnerId + "_" + videoId);
    }
}
