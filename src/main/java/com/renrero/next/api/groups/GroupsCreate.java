/*
 * Creates a group from title, type and subtype parameters and parses the reply's response object
 * into a Group.
 */
package com.renrero.next.api.groups;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.models.Group;
import com.renrero.next.utils.L;

import org.json.JSONObject;

public final class GroupsCreate extends ApiRequest {

    public GroupsCreate(String title, String description, int publicType) {
        super("groups.create");
        putParam("title", title).putParam("type", description).putParam("subtype", publicType);
    }

    private static Group parseGroup(JSONObject response) {
        try {
            Group group = new Group(response.getJSONObject("response"));
            // The new Group gets memberStatus 1 locally before it is returned. Any parse error is
            // logged and returns null.
            group.memberStatus = 1;
            return group;
        } catch (Exception e) {
            L.logWarning("vk", e);
            return null;
        }
    }

    @Override
    public final Object parseResponse(JSONObject response) throws Exception {
        return parseGroup(response);
    }
}
