/*
 * Reads a community's links through groups.getById and converts each into a UserProfile row with
 * parseLink. AddLinkRequest reuses parseLink for a single added link, so both produce rows of the
 * same shape.
 */
package com.renrero.next.api.groups;

import com.vk.api.base.ApiRequest;
import com.renrero.next.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A community's links (groups.getById with its links), each as a row: id, address, title (its
 * address when it has none), description and whether its title may be edited (type 1).
 */
public final class GroupLinksRequest extends ApiRequest<List<UserProfile>> {

    public GroupLinksRequest(int groupId) {
        super("groups.getById");
        putParam("group_id", groupId);
        putParam("fields", "links");
    }

    @Override
    public List<UserProfile> parseResponse(JSONObject json) throws Exception {
        // Only the first group in the response array is read. When it has no links array, the
        // result is an empty list.
        JSONArray links = json.getJSONArray("response").getJSONObject(0).optJSONArray("links");
        List<UserProfile> result = new ArrayList<>();
        for (int i = 0; links != null && i < links.length(); i++) result.add(parseLink(links.getJSONObject(i)));
        return result;
    }

    static UserProfile parseLink(JSONObject link) {
        UserProfile profile = new UserProfile();
        profile.id = link.optInt("id");
        profile.url = link.optString("url");
        profile.name = link.optString("name");
        // With no name, the url stands in as the name and, through the line below, as fullName
        // too.
        if (profile.name.isEmpty()) profile.name = profile.url;
        profile.description = link.optString("desc");
        // type carries edit_title unchanged.
        profile.type = link.optInt("edit_title");
        // photo is null, not empty, when the link has no photo_100.
        profile.photo = link.optString("photo_100", null);
        profile.fullName = profile.name;
        // info shows the description, or the url when the description is empty.
        profile.info = profile.description.isEmpty() ? profile.url : profile.description;
        return profile;
    }
}
