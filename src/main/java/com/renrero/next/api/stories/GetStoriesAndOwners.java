/*
 * Sends story ids, user ids and group ids as joined lists in one execute call and assembles the
 * reply into a StoriesResponse. That response holds story containers plus profiles and groups
 * keyed by id. The constructor records whether any story ids were given, and parseResponse reads
 * that flag to decide whether to touch the stories key at all.
 */
package com.renrero.next.api.stories;

import android.util.SparseArray;

import com.vk.core.utils.ListUtils;
import com.vk.dto.stories.model.GetStoriesResponse;
import com.vk.dto.stories.model.StoriesResponse;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GetStoriesAndOwners extends com.vk.api.base.ApiRequest {
    /**
     * Set once in the constructor; when false, parseResponse skips the stories key and uses an
     * empty container list.
     */
    private final boolean hasStories;

    public GetStoriesAndOwners(ArrayList<String> stories, ArrayList<Integer> profiles, ArrayList<Integer> groups) {
        super("execute.getStoriesAndOwners");
        putParam("func_v", 2);
        putParam("story_ids", ListUtils.joinStrings(stories));
        putParam("user_ids", ListUtils.joinInts(profiles));
        putParam("group_ids", ListUtils.joinInts(groups));
        putParam("fields", "name,screen_name,photo_50,photo_100,photo_200,sex,verified,can_write_private_message,first_name_gen,last_name_gen,first_name_dat,last_name_dat,friend_status,is_member,can_upload_story,trending");
        hasStories = stories.size() > 0;
    }

    @Override
    public final Object parseResponse(JSONObject jsonObject) throws Exception {
        JSONObject response = jsonObject.getJSONObject("response");
        StoriesResponse storiesAndOwners = new StoriesResponse();
        if (hasStories) storiesAndOwners.containers = new GetStoriesResponse(response.getJSONObject("stories")).containers;
        else storiesAndOwners.containers = new ArrayList<>();
        SparseArray<UserProfile> profiles = new SparseArray<>();
        SparseArray<Group> groups = new SparseArray<>();
        // getJSONArray throws if users or groups is absent, so both keys must be present even when
        // their id lists were empty.
        JSONArray rawUsers = response.getJSONArray("users");
        for(int i = 0; i < rawUsers.length(); i++)
        {
            UserProfile user = new UserProfile(rawUsers.getJSONObject(i));
            // append stays correct for unsorted or repeated ids, and a later duplicate replaces
            // the earlier entry.
            profiles.append(user.uid, user);
        }
        JSONArray rawGroups = response.getJSONArray("groups");
        for(int i = 0; i < rawGroups.length(); i++)
        {
            Group group = new Group(rawGroups.getJSONObject(i));
            groups.append(group.id, group);
        }
        storiesAndOwners.profiles = profiles;
        storiesAndOwners.groups = groups;
        return storiesAndOwners;
    }
}
