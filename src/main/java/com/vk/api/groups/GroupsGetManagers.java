package com.vk.api.groups;

import com.renrero.next.UserProfile;
import com.renrero.next.api.ListApiRequest;
import com.renrero.next.data.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of a community's managers, each with its role ("creator", "administrator", "moderator",
 * "editor") kept in the profile's extra under "role".
 */
public final class GroupsGetManagers extends ListApiRequest<UserProfile> {
    private static final JsonParser<UserProfile> PARSER = new JsonParser<UserProfile>() {
        @Override
        public UserProfile parse(JSONObject json) throws JSONException {
            UserProfile profile = new UserProfile(json);
            profile.extra.putString("role", json.optString("role"));
            return profile;
        }
    };

    public GroupsGetManagers(int groupId, int offset, int count) {
        super("groups.getMembers", PARSER);
        putParam("group_id", groupId);
        putParam("filter", "managers");
        putParam("fields", "online,photo_50,photo_100");
        putParam("offset", offset);
        putParam("count", count);
    }
}
