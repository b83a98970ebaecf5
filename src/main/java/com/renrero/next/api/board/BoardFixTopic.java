package com.renrero.next.api.board;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Fixes one of a group's board topics at the top of its list, or unfixes it; true when the server did it.
 */
public final class BoardFixTopic extends ApiRequest<Boolean> {

    public BoardFixTopic(int groupId, int topicId, boolean fix) {
        super(fix ? "board.fixTopic" : "board.unfixTopic");
        putParam("group_id", groupId);
        putParam("topic_id", topicId);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        return json.optInt("response") == 1;
    }
}
