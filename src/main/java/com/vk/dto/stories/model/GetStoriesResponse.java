/*
 * Turns a stories answer into owner containers. It first indexes the included profiles by uid and
 * groups by id. It then reads each inner array of items as one owner's StoryEntry list and pairs
 * it with that owner. The indexes must be built before items are read, because each container
 * needs its owner when it is constructed.
 */
package com.vk.dto.stories.model;

import android.util.SparseArray;

import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The stories answer: {"items": [[one owner's stories] ...], "profiles", "groups"}, read into one
 * container per owner whose profile came with it. json is the answer itself, kept to cache it.
 */
public final class GetStoriesResponse {
    public final JSONObject json;
    public final ArrayList<StoriesContainer> containers = new ArrayList<>();

    public GetStoriesResponse(JSONObject json) throws JSONException {
        this.json = json;
        SparseArray<UserProfile> profiles = new SparseArray<>();
        SparseArray<Group> groups = new SparseArray<>();
        JSONArray users = json.optJSONArray("profiles");
        for (int i = 0; users != null && i < users.length(); i++) {
            UserProfile user = new UserProfile(users.getJSONObject(i));
            profiles.put(user.uid, user);
        }
        JSONArray communities = json.optJSONArray("groups");
        for (int i = 0; communities != null && i < communities.length(); i++) {
            Group group = new Group(communities.getJSONObject(i));
            groups.put(group.id, group);
        }
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONArray ownerStories = items.optJSONArray(i);
            // Null or empty inner arrays are skipped, so entries.get(0) below never sees an empty
            // list.
            if (ownerStories == null || ownerStories.length() == 0) {
                continue;
            }
            ArrayList<StoryEntry> entries = new ArrayList<>();
            for (int j = 0; j < ownerStories.length(); j++) {
                entries.add(new StoryEntry(ownerStories.getJSONObject(j)));
            }
            // The first entry's owner stands for the whole inner array. Negative ids are
            // communities, so -5 is looked up as group 5.
            int ownerId = entries.get(0).ownerId;
            StoryOwner owner = ownerId < 0 ? (groups.get(-ownerId) != null ? new StoryOwner(groups.get(-ownerId)) : null)
                    : (profiles.get(ownerId) != null ? new StoryOwner(profiles.get(ownerId)) : null);
            // A batch whose owner has no profile or group here is dropped silently, so containers
            // can be shorter than items.
            if (owner != null) {
                containers.add(new StoriesContainer(owner, entries));
            }
        }
    }
}
