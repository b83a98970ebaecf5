/*
 * Asks for a page of invitations with the inviters' profiles, then parseResponse maps those
 * profiles by id into Owner objects and pairs each invited community with its inviter through
 * invited_by. The total is set from count before the items are added.
 */
package com.vk.api.groups;

import android.util.SparseArray;

import com.vk.api.base.ApiRequest;
import com.vk.dto.newsfeed.Owner;
import com.renrero.next.api.models.Group;
import com.renrero.next.api.models.GroupMembership;
import com.renrero.next.data.VKList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of the signed-in user's invitations to communities (groups.getInvites, extended): each the community and
 * who invited (from the answer's profiles).
 */
public final class GetGroupInvites extends ApiRequest<VKList<GroupMembership>> {

    public GetGroupInvites(int offset, int count) {
        super("groups.getInvites");
        putParam("offset", offset);
        putParam("count", count);
        putParam("extended", 1);
        // These are extra community fields returned on each item, which is then parsed as a Group.
        putParam("fields", "members_count,start_date,verified,activity");
    }

    @Override
    public VKList<GroupMembership> parseResponse(JSONObject json) throws JSONException {
        JSONObject response = json.getJSONObject("response");
        // Inviters are keyed by Owner.getId(). A missing profiles array leaves the map empty, so
        // every invite gets a null owner.
        SparseArray<Owner> inviters = new SparseArray<>();
        JSONArray profiles = response.optJSONArray("profiles");
        for (int i = 0; profiles != null && i < profiles.length(); i++) {
            Owner owner = Owner.fromProfile(profiles.getJSONObject(i));
            inviters.put(owner.getId(), owner);
        }
        VKList<GroupMembership> list = new VKList<>();
        list.setTotal(response.optInt("count"));
        // A missing items array throws JSONException, and so does an entry that is not an object.
        JSONArray items = response.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            GroupMembership invite = new GroupMembership();
            invite.group = new Group(item);
            invite.owner = inviters.get(item.optInt("invited_by"));
            list.add(invite);
        }
        return list;
    }
}
