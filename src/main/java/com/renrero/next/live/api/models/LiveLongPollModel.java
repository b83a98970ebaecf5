package com.renrero.next.live.api.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One answer of a live broadcast's long poll: {"ts": N, "events": [...]}, or {"failed": code} when the
 * server wants a new address.
 */
public class LiveLongPollModel {
    public final boolean failed;
    public final long ts;
    public final List<LiveEventModel> events = new ArrayList<>();

    public LiveLongPollModel(JSONObject json, int ownerId, int videoId) {
        failed = json.has("failed");
        ts = json.optLong("ts");
        JSONArray list = json.optJSONArray("events");
        if (list == null) return;
        for (int i = 0; i < list.length(); i++) {
            JSONObject event = list.optJSONObject(i);
            if (event != null) events.add(new LiveEventModel(event, ownerId, videoId));
        }
    }
}
