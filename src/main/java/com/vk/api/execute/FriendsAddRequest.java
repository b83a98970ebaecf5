package com.vk.api.execute;

import android.text.TextUtils;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Sends a friend request (or accepts one) with an optional text. Answers 1 for a request sent,
 * 2 for a request accepted.
 */
public final class FriendsAddRequest extends ApiRequest<Integer> {
    public FriendsAddRequest(int userId, String text) {
        super("friends.add");
        putParam("user_id", userId);
        putParam("text", text);
    }

    /**
     * Sent from a video: follow is 1 to follow the user, and the video is where the request came from.
     */
    public FriendsAddRequest(int userId, String text, int follow, int videoId, int videoOwnerId) {
        this(userId, text);
        putParam("follow", follow);
        putParam("source_video", videoOwnerId + "_" + videoId);
    }

    /** Where the request was sent from. */
    public final FriendsAddRequest setReferrer(String ref) {
        putParam("ref", ref);
        return this;
    }

    /** Null or empty codes are not sent. */
    public final FriendsAddRequest withTrackCode(String trackCode) {
        if (!TextUtils.isEmpty(trackCode)) {
            putParam("track_code", trackCode);
        }
        return this;
    }

    @Override
    public Integer parseResponse(JSONObject json) throws Exception {
        return json.getInt("response");
    }
}
