package com.renrero.next.api.groups;

import com.vk.api.base.ApiRequest;
import com.renrero.next.UserProfile;

import org.json.JSONObject;

/** Adds a link to a community (groups.addLink); answers the link as a row, as GroupLinksRequest reads it. */
public final class AddLinkRequest extends ApiRequest<UserProfile> {

    public AddLinkRequest(int groupId, String url, String text) {
        super("groups.addLink");
        putParam("group_id", groupId);
        putParam("link", url);
        putParam("text", text);
    }

    @Override
    public UserProfile parseResponse(JSONObject json) throws Exception {
        return GroupLinksRequest.parseLink(json.getJSONObject("response"));
    }
}
