package com.renrero.next.api.board;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Deletes a comment of one of a group's board topics.
 */
public final class BoardDeleteComment extends ApiRequest<Boolean> {

    public BoardDeleteComment(int groupId, int commentId) {
        super("board.deleteComment");
        putParam("group_id", groupId);
        putParam("comment_id", commentId);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        return json.optInt("response") == 1;
    }
}
