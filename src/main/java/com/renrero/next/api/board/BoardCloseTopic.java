package com.renrero.next.api.board;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Closes one of a group's board topics to new comments, or opens it again; true when the server did it.
 */
public final class BoardCloseTopic extends ApiRequest<Boolean> {

    public BoardCloseTopic(int groupId, int topicId, boolean close) {
        super(close ? "board.closeTopic" : "board.openTopic");
        putParam("group_id", groupId);
        putParam("topic_id", topicId);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        return json.optInt("response") == 1;
    }
}
