package com.renrero.next.api.groups;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * A community's settings as its admins edit them: which of its sections are on (1) or off (0), or, for a group,
 * how open each one is (0 off, 1 open, 2 limited, 3 closed).
 */
public final class GroupsGetSettings extends ApiRequest<GroupsGetSettings.Result> {

    public GroupsGetSettings(int groupId) {
        super("groups.getSettings");
        putParam("group_id", groupId);
    }

    @Override
    public Result parseResponse(JSONObject json) {
        JSONObject r = json.optJSONObject("response");
        Result result = new Result();
        result.wall = r.optInt("wall");
        result.links = r.optInt("links");
        result.photos = r.optInt("photos");
        result.video = r.optInt("video");
        result.audio = r.optInt("audio");
        result.docs = r.optInt("docs");
        result.topics = r.optInt("topics");
        result.wiki = r.optInt("wiki");
        result.events = r.optInt("events");
        result.places = r.optInt("places");
        result.contacts = r.optInt("contacts");
        return result;
    }

    public static final class Result {
        public int wall;
        public int links;
        public int photos;
        public int video;
        public int audio;
        public int docs;
        public int topics;
        public int wiki;
        public int events;
        public int places;
        public int contacts;
    }
}
