/*
 * Requests board.getComments with extended data and turns the answer into a BoardCommentsResult.
 * The constructor sends paging either as an offset or as a start comment id, as PagingKey chooses,
 * and keeps the offset. parseResponse first indexes the answer's profiles by uid. It then builds
 * each comment with its author and a position counted from that offset, and finally reads the
 * total and the poll.
 */
package com.renrero.next.api.board;

import android.util.SparseArray;

import com.vk.api.base.ApiRequest;
import com.renrero.next.UserProfile;
import com.renrero.next.attachments.PollAttachment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a board topic's comments, oldest first, from an offset or from a comment id, with their authors
 * and the topic's poll.
 */
public final class BoardGetComments extends ApiRequest<BoardGetComments.BoardCommentsResult> {

    /**
     * Picks which of two server parameters carries the constructor's value.
     */
    public enum PagingKey {
        offset, startCommentId
    }

    private final int offset;

    public BoardGetComments(int groupId, int topicId, int count, PagingKey key, int value) {
        super("board.getComments");
        putParam("group_id", groupId);
        putParam("topic_id", topicId);
        putParam("count", count);
        putParam(key == PagingKey.offset ? "offset" : "start_comment_id", value);
        putParam("extended", 1);
        // Positions can only be derived from a known offset. With startCommentId the first
        // comment's index is unknown, so positions count from 0. For example, with offset 40 the
        // third item gets position 42.
        offset = key == PagingKey.offset ? value : 0;
    }

    @Override
    public BoardCommentsResult parseResponse(JSONObject json) {
        BoardCommentsResult result = new BoardCommentsResult();
        JSONObject response = json.optJSONObject("response");
        // A missing response gives an empty result with total 0 and no poll, instead of an
        // exception.
        if (response == null) return result;
        // Profiles are collected before the comments because each BoardComment looks up its author
        // here by from_id. An author missing from profiles is left null, since SparseArray.get
        // returns null.
        SparseArray<UserProfile> profiles = new SparseArray<>();
        JSONArray users = response.optJSONArray("profiles");
        for (int i = 0; users != null && i < users.length(); i++) {
            UserProfile profile = new UserProfile(users.optJSONObject(i));
            profiles.put(profile.uid, profile);
        }
        JSONArray items = response.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            result.comments.add(new BoardComment(items.optJSONObject(i), offset + i, profiles));
        }
        result.total = response.optInt("count");
        JSONObject poll = response.optJSONObject("poll");
        if (poll != null) result.poll = PollAttachment.fromJson(poll);
        return result;
    }

    public static final class BoardCommentsResult {
        public final List<BoardComment> comments = new ArrayList<>();
        public int total;
        /** The topic's poll, when it has one. */
        public PollAttachment poll;
    }
}
