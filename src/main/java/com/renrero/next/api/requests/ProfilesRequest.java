/*
 * Serves as a base for requests whose answer lists people and communities; subclasses such as
 * ProfilesListRequest supply only the method name. parseResponse reads the profiles and groups
 * arrays into two UserProfile lists.
 */
package com.renrero.next.api.requests;

import com.vk.api.base.ApiRequest;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A request whose answer names people and communities: the people ("profiles") and the
 * communities ("groups", as profiles under their negative ids), each in the server's order.
 */
public class ProfilesRequest extends ApiRequest<ProfilesRequest.ProfilesResult> {

    public ProfilesRequest(String method) {
        super(method);
        // Sent with every such request to ask for the extended answer, the one that holds the
        // arrays read below.
        putParam("extended", 1);
    }

    @Override
    public ProfilesResult parseResponse(JSONObject json) {
        ProfilesResult result = new ProfilesResult();
        // The optJSONObject call and the null checks turn a missing response or a missing array
        // into empty lists instead of an exception.
        JSONObject response = json.optJSONObject("response");
        JSONArray profiles = response == null ? null : response.optJSONArray("profiles");
        for (int i = 0; profiles != null && i < profiles.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and that null is passed
            // on to UserProfile.
            result.members.add(new UserProfile(profiles.optJSONObject(i)));
        }
        JSONArray groups = response == null ? null : response.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            // Each community is read as a Group first and then wrapped as a UserProfile.
            result.groups.add(new UserProfile(new Group(groups.optJSONObject(i))));
        }
        return result;
    }

    public static class ProfilesResult {
        /**
         * Both lists start empty and are never null, so callers can iterate them without checks.
         */
        public ArrayList<UserProfile> members = new ArrayList<>();
        public ArrayList<UserProfile> groups = new ArrayList<>();
    }
}
