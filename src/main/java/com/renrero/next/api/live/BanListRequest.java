/*
 * Builds the request in extended form, then reads the reply into two separate lists. People are
 * parsed whole from profiles, and communities become minimal profiles carrying only an id and a
 * name. A missing array leaves its list empty, but a missing response object or a group without an
 * id throws from the getters.
 */
package com.renrero.next.api.live;

import com.renrero.next.UserProfile;
import com.vk.api.base.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The users and communities whose broadcasts the signed-in user has hidden (video.liveGetBan, named
 * after video.liveAddBan and video.liveDeleteBan); a community comes as a profile under its
 * negative id.
 */
public final class BanListRequest extends ApiRequest<BanListRequest.Result> {

    public BanListRequest() {
        super("video.liveGetBan");
        // Asks for the extended form, whose profiles and groups arrays the parser reads below.
        putParam("extended", 1);
    }

    @Override
    public Result parseResponse(JSONObject json) throws Exception {
        JSONObject response = json.getJSONObject("response");
        Result result = new Result();
        JSONArray profiles = response.optJSONArray("profiles");
        for (int i = 0; profiles != null && i < profiles.length(); i++) {
            result.profiles.add(new UserProfile(profiles.getJSONObject(i)));
        }
        JSONArray groups = response.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            UserProfile group = new UserProfile();
            // Only uid and fullName are set; every other profile field keeps its default.
            group.uid = -groups.getJSONObject(i).getInt("id");
            group.fullName = groups.getJSONObject(i).optString("name");
            result.groups.add(group);
        }
        return result;
    }

    public static final class Result {
        public final List<UserProfile> profiles = new ArrayList<>();
        public final List<UserProfile> groups = new ArrayList<>();
    }
}
