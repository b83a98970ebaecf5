package com.renrero.next.api.board;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Deletes one of a group's board topics with its comments; true when the server did it.
 */
public final class BoardDeleteTopic extends ApiRequest<Boolean> {

    public BoardDeleteTopic(int groupId, int topicId) {
        super("board.deleteTopic");
        putParam("group_id", groupId);
        putParam("topic_id", topicId);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        return json.optInt("response") == 1;
    }
}
