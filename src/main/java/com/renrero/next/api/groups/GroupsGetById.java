/*
 * Loads one group by id with membership and ban fields and returns a Group built from the first
 * element of the response array.
 */
package com.renrero.next.api.groups;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.models.Group;
import com.renrero.next.utils.L;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GroupsGetById extends ApiRequest {

    public GroupsGetById(int gid) {
        super("groups.getById");
        putParam("group_id", gid);
        putParam("fields", "members_count,is_closed,start_date,can_message,is_messages_blocked,member_status,ban_info");
    }

    private Group parseGroup(JSONObject response) throws Exception {
        try {
            JSONArray response1 = response.getJSONArray("response");
            JSONObject obj = response1.getJSONObject(0);
            return new Group(obj);
        } catch (Exception ex) {
            L.logDebug("error", ex);
            return (Group) super.parseResponse(response);
        }
    }


    @Override
    public final Object parseResponse(JSONObject response) throws Exception {
        return parseGroup(response);
    }
}
