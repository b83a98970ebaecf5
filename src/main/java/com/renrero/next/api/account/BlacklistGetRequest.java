/*
 * Builds an id-to-profile map from "profiles" and "groups", then walks the "items" ids and keeps
 * the matching profiles in that order. A community becomes a UserProfile under its negated id,
 * with its name in both firstName and fullName and its photo taken from the larger size when the
 * answer has one.
 */
package com.renrero.next.api.account;

import android.util.SparseArray;

import com.renrero.next.UserProfile;
import com.renrero.next.data.VKList;
import com.vk.api.base.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the accounts and communities the user has blocked (account.getBanned), in the
 * server's order; a community comes as a profile under its negative id.
 */
public final class BlacklistGetRequest extends ApiRequest<VKList<UserProfile>> {

    public BlacklistGetRequest(int offset, int count) {
        super("account.getBanned");
        putParam("offset", offset);
        putParam("count", count);
        // Both photo sizes are asked for so that the community branch has one to fall back on.
        putParam("fields", "photo_50,photo_100");
    }

    @Override
    public VKList<UserProfile> parseResponse(JSONObject json) throws Exception {
        JSONObject response = json.getJSONObject("response");
        SparseArray<UserProfile> owners = new SparseArray<>();
        JSONArray profiles = response.optJSONArray("profiles");
        for (int i = 0; profiles != null && i < profiles.length(); i++) {
            UserProfile profile = new UserProfile(profiles.getJSONObject(i));
            owners.put(profile.uid, profile);
        }
        JSONArray groups = response.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            UserProfile profile = new UserProfile();
            // Negating keeps community ids apart from user ids in the shared map: community 15 is
            // stored as -15, matching a -15 in items.
            profile.uid = -group.getInt("id");
            profile.firstName = profile.fullName = group.optString("name");
            // photo_100 first, else photo_50, else null.
            profile.photo = group.optString("photo_100", group.optString("photo_50", null));
            owners.put(profile.uid, profile);
        }
        VKList<UserProfile> list = new VKList<>();
        JSONArray ids = response.getJSONArray("items");
        for (int i = 0; i < ids.length(); i++) {
            UserProfile profile = owners.get(ids.getInt(i));
            // An id with no matching profile or community is dropped, so the list can be shorter
            // than items.
            if (profile != null)
                list.add(profile);
        }
        // The total comes from "count"; without it, the number of profiles actually kept.
        list.setTotal(response.optInt("count", list.size()));
        return list;
    }
}
