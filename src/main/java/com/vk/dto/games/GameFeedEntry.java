/*
 * Holds one feed event, built from a JSON item plus the user and app the caller has already
 * resolved. Every field is fixed at construction except cachedText, which keeps display text that
 * a caller builds once.
 */
package com.vk.dto.games;

import com.renrero.next.UserProfile;
import com.renrero.next.data.ApiApplication;

import org.json.JSONObject;

/**
 * One event of a game's feed: a friend's score, level, achievement or install of the game, at a time (Unix seconds).
 */
public final class GameFeedEntry {
    public enum Type {
        score, level, achievement, install
    }

    public final UserProfile user;
    public final ApiApplication app;
    public final Type type;
    public final int score;
    public final int level;
    public final String achievement;
    public final int time;
    private CharSequence cachedText;

    public GameFeedEntry(JSONObject json, UserProfile user, ApiApplication app) {
        this.user = user;
        this.app = app;
        Type t;
        try {
            // A missing or unknown type makes valueOf throw, and the event then counts as an
            // install.
            t = Type.valueOf(json.optString("type"));
        } catch (IllegalArgumentException e) {
            t = Type.install;
        }
        type = t;
        score = json.optInt("score");
        level = json.optInt("level");
        achievement = json.optString("achievement", "");
        // The time comes from the date key.
        time = json.optInt("date");
    }

    public CharSequence getCachedText() {
        return cachedText;
    }

    public void setCachedText(CharSequence text) {
        cachedText = text;
    }
}
