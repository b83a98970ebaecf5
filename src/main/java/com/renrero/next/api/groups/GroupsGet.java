/*
 * Fetches a user's groups through a server-side execute method with extended fields and parses
 * response.items into a list of Group objects. A failure anywhere in parsing is logged, and the
 * whole result becomes null rather than a partial list.
 */
package com.renrero.next.api.groups;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.models.Group;
import com.renrero.next.utils.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GroupsGet extends ApiRequest {

    public GroupsGet(int uid) {
        super("execute.groupsGet");
        putParam("user_id", uid);
        putParam("extended", 1);
        putParam("fields", "start_date,members_count,verified,screen_name,activity,trending,can_upload_story,using_vkpay_market_app,has_market_app");
    }

    private static ArrayList<Group> parseGroups(JSONObject response) {
        try {
            // The list is created inside the try, so a failure discards any groups already parsed.
            ArrayList<Group> groups = new ArrayList<Group>();
            JSONArray array = response.getJSONObject("response").getJSONArray("items");
            if (array == null) return groups;
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Group group = new Group(obj);
                groups.add(group);
            }
            return groups;
        } catch (Exception ex) {
            L.logError(ex);
        }
        return null;
    }

    @Override
    public final Object parseResponse(JSONObject response) throws Exception {
        return parseGroups(response);
    }
}
