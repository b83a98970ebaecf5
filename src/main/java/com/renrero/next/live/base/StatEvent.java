package com.renrero.next.live.base;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One statistics event: a name and its parameters. send() hands it to the log; the analytics
 * service itself sends nothing here (see com.vk.analytics.AnalyticsTracker).
 */
public class StatEvent {
    private final String name;
    private final JSONObject params = new JSONObject();
    private boolean immediate;

    public StatEvent(String name) {
        this.name = name;
    }

    public StatEvent put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public StatEvent setImmediate(boolean immediate) {
        this.immediate = immediate;
        return this;
    }

    public String getName() {
        return name;
    }

    public JSONObject getParams() {
        return params;
    }

    public void send() {
        Log.i("StatEvent", name + (immediate ? " (now) " : " ") + params);
    }
}
