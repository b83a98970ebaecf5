/*
 * Parses a masks reply into owner profiles, owner groups and the mask list, and links each mask to
 * the profile or group that owns it. Profiles and groups are read first into plain lists. The mask
 * parser then scans those lists by owner_id, so the mask list has to be built last.
 */
package com.renrero.next.api.masks;

import com.vk.dto.masks.Mask;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.data.VKList;
import com.renrero.next.data.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MasksResponse {
    public final ArrayList<UserProfile> profiles;
    public final ArrayList<Group> groups;
    public final VKList<Mask> masks;

    public MasksResponse(JSONObject response) throws JSONException {
        this.profiles = parseList(response.optJSONArray("profiles"), new JsonParser<UserProfile>() {
            @Override
            public final UserProfile parse(JSONObject response) throws JSONException {
                return new UserProfile(response);
            }
        });
        this.groups = parseList(response.optJSONArray("groups"), new JsonParser<Group>() {
            @Override
            public final Group parse(JSONObject response) throws JSONException {
                return new Group(response);
            }
        });
        // The anonymous parser reads the profiles and groups fields, so it depends on both being
        // assigned above; moving this statement earlier would leave them null when the masks are
        // parsed.
        this.masks = new VKList<>(response, new JsonParser<Mask>() {
            @Override
            public final Mask parse(JSONObject response) throws JSONException {
                // A missing owner_id reads as 0. The scan compares it with each profile uid and
                // keeps the first match, so owner_id 42 picks the profile whose uid is 42.
                int owner_id = response.optInt("owner_id");
                UserProfile userProfile = null;
                for (int i = 0; i < profiles.size(); i++) {
                    if (profiles.get(i).uid == owner_id) {
                        userProfile = profiles.get(i);
                        break;
                    }
                }
                Group group = null;
                // group owners are referenced by negative ids
                for (int i = 0; i < groups.size(); i++) {
                    // Example: owner_id -7 matches the group whose id is 7. If neither loop finds
                    // a match, fromJson receives null for both owners.
                    if (-groups.get(i).id == owner_id) {
                        group = groups.get(i);
                        break;
                    }
                }
                return Mask.Companion.fromJson(response, userProfile, group);
            }
        });
    }

    /**
     * An absent array becomes an empty list rather than null, so the owner scans above can always
     * call size(). Each element must be a JSON object, or getJSONObject throws JSONException.
     */
    private static <T> ArrayList<T> parseList(JSONArray array, JsonParser<T> parser) throws JSONException {
        if (array == null) {
            return new ArrayList<T>();
        }
        ArrayList<T> tArrayList = new ArrayList<T>(array.length());
        for (int i = 0; i < array.length(); i++) {
            tArrayList.add(parser.parse(array.getJSONObject(i)));
        }
        return tArrayList;
    }
}
