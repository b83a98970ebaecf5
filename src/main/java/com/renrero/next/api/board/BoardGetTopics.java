package com.renrero.next.api.board;

import android.util.SparseArray;

import com.vk.api.base.ApiRequest;
import com.renrero.next.UserProfile;
import com.renrero.next.api.BoardTopic;
import com.renrero.next.data.VKList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of a group's board topics, each with a preview of its last comment; the result also says
 * whether the user may create topics and the board's sort order (1 and -1 by update, 2 and -2 by
 * creation, descending and ascending).
 */
public final class BoardGetTopics extends ApiRequest<BoardGetTopics.Result> {

    public BoardGetTopics(int groupId, int offset, int count) {
        super("board.getTopics");
        putParam("group_id", groupId);
        putParam("offset", offset);
        putParam("count", count);
        putParam("extended", 1);
        putParam("preview", 2);
        putParam("preview_length", 90);
    }

    @Override
    public Result parseResponse(JSONObject json) {
        JSONObject response = json.optJSONObject("response");
        Result result = new Result();
        if (response == null) return result;
        SparseArray<UserProfile> profiles = new SparseArray<>();
        JSONArray users = response.optJSONArray("profiles");
        for (int i = 0; users != null && i < users.length(); i++) {
            UserProfile profile = new UserProfile(users.optJSONObject(i));
            profiles.put(profile.uid, profile);
        }
        JSONArray items = response.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            result.topics.add(new BoardTopic(items.optJSONObject(i), profiles));
        }
        result.topics.setTotal(response.optInt("count"));
        result.canCreate = response.optInt("can_add_topics") == 1;
        result.sortOrder = response.optInt("default_order");
        return result;
    }

    public static final class Result {
        public final VKList<BoardTopic> topics = new VKList<>();
        public boolean canCreate;
        public int sortOrder;
    }
}
