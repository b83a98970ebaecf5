package com.renrero.next.api.board;

import android.util.SparseArray;

import com.renrero.next.UserProfile;

import org.json.JSONObject;

/**
 * One comment of a board topic, with its place in the topic (position, from 0) and its author.
 */
public final class BoardComment {
    public int id;
    public int fromId;
    public String text;
    public int date;
    public int position;
    public UserProfile author;

    public BoardComment(JSONObject json, int position, SparseArray<UserProfile> profiles) {
        id = json.optInt("id");
        fromId = json.optInt("from_id");
        text = json.optString("text");
        date = json.optInt("date");
        this.position = position;
        author = profiles.get(fromId);
    }

    /** The same comment, wherever it was loaded. */
    @Override
    public boolean equals(Object o) {
        return o instanceof BoardComment && ((BoardComment) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
