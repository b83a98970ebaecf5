package com.renrero.next.live.api.groups;

import com.vk.api.base.ApiRequest;
import com.vk.core.common.PaginationParser;
import com.renrero.next.api.models.Group;

import org.json.JSONObject;

import java.util.List;

/**
 * The communities a broadcast can be started in: those the user runs or edits (groups.get, filter admin,editor).
 */
public final class LiveApi extends ApiRequest<List<Group>> {
    public LiveApi() {
        super("groups.get");
        putParam("filter", "admin,editor");
        putParam("extended", 1);
        putParam("count", 1000);
    }

    @Override
    public List<Group> parseResponse(JSONObject json) throws Exception {
        return PaginationParser.parseItems(json.optJSONObject("response"), Group.PARSER).getItems();
    }
}
