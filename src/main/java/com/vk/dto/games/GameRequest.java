/*
 * Holds one game request, built either from an API item, with the sender and the game looked up in
 * maps the caller passes, or field by field from a Serializer stream. serializeTo and CREATOR use
 * one fixed order of fields that must stay in step. Equality and hashing use only the id.
 */
package com.vk.dto.games;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.vk.core.serialize.Serializer;
import com.renrero.next.UserProfile;
import com.renrero.next.data.ApiApplication;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A game's request to the user: an invitation (type 1) or a request the game names by its key (type 2), from one
 * or more users. Two requests are the same request when their ids are.
 */
public final class GameRequest extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<GameRequest> CREATOR = new Serializer.Creator<GameRequest>() {
        @Override
        public GameRequest createFromSerializer(@NonNull Serializer s) {
            // Fields are read in serializeTo's order; a change to either side must be made to
            // both.
            GameRequest r = new GameRequest();
            r.id = s.readInt();
            r.type = s.readInt();
            r.appId = s.readInt();
            r.date = s.readInt();
            r.key = s.readString();
            r.name = s.readString();
            r.text = s.readString();
            r.appType = s.readString();
            r.appTitle = s.readString();
            r.appSubtitle = s.readString();
            r.appIcon = s.readString();
            r.processed = s.readBoolean();
            r.app = s.readStreamParcelable(ApiApplication.class.getClassLoader());
            r.fromUsers = s.readArrayList(UserProfile.class.getClassLoader());
            return r;
        }

        @Override
        public GameRequest[] newArray(int size) {
            return new GameRequest[size];
        }
    };

    public int id;
    public int type;
    public int appId;
    public int date;
    public String key;
    public String name;
    /**
     * Empty rather than null by default, as the JSON constructor also gives.
     */
    public String text = "";
    public String appType;
    public String appTitle;
    public String appSubtitle;
    public String appIcon;
    /** Seen already: kept in the local game_requests table. */
    public boolean processed;
    public ApiApplication app;
    public ArrayList<UserProfile> fromUsers = new ArrayList<>();
    /**
     * Transient and not written by serializeTo, so a deserialized request starts without a cached
     * title.
     */
    private transient CharSequence cachedTitle;

    public GameRequest() {
    }

    /** One item of apps.getRequests or of a game card's requests; the senders and the games come beside them. */
    public GameRequest(JSONObject json, SparseArray<UserProfile> profiles, SparseArray<ApiApplication> apps) {
        id = json.optInt("id");
        // Only the string request maps to 2; any other type, or none, gives 1.
        type = "request".equals(json.optString("type")) ? 2 : 1;
        appId = json.optInt("app_id");
        date = json.optInt("date");
        key = json.optString("key", "");
        text = json.optString("text", "");
        // A sender missing from the profiles map leaves fromUsers empty; this constructor adds at
        // most one sender.
        UserProfile from = profiles.get(json.optInt("from_id"));
        if (from != null) {
            fromUsers.add(from);
        }
        // Without the game in the apps map, name and the app fields stay null.
        app = apps.get(appId);
        if (app != null) {
            name = app.title;
            appType = app.type;
            appTitle = app.title;
            appSubtitle = app.subtitle;
            // The icon url is the one getImageByWidth returns for width 75, or null when the app
            // has no icon.
            appIcon = app.icon == null ? null : app.icon.getImageByWidth(75).getUrl();
        }
    }

    public CharSequence getCachedTitle() {
        return cachedTitle;
    }

    public void setCachedTitle(CharSequence title) {
        cachedTitle = title;
    }

    @Override
    public boolean equals(Object o) {
        // Two requests with one id are equal whatever their senders or processed flag, and the id
        // itself serves as the hash.
        return o instanceof GameRequest && ((GameRequest) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeInt(id);
        s.writeInt(type);
        s.writeInt(appId);
        s.writeInt(date);
        s.writeString(key);
        s.writeString(name);
        s.writeString(text);
        s.writeString(appType);
        s.writeString(appTitle);
        s.writeString(appSubtitle);
        s.writeString(appIcon);
        s.writeBoolean(processed);
        s.writeStreamParcelable(app);
        s.writeStreamParcelableList(fromUsers);
    }
}
