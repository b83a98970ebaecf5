package com.renrero.next.api;

import android.util.SparseArray;

import com.renrero.next.UserProfile;

import org.json.JSONObject;

/**
 * A topic of a group's board: its title, flags (1 closed, 2 fixed), when and by whom it was created
 * and last updated, its comment count and its last comment's text and author.
 */
public final class BoardTopic {
    public int id;
    public String title;
    public int flags;
    public int created;
    public int updated;
    public int createdBy;
    public int updatedBy;
    public int numComments;
    public UserProfile lastAuthor;
    public String lastText;
    public int lastUpdated;

    public BoardTopic() {
    }

    /** A topic of board.getTopics; profiles (by id) give its last comment's author. */
    public BoardTopic(JSONObject json, SparseArray<UserProfile> profiles) {
        id = json.optInt("id");
        title = json.optString("title");
        flags = (json.optInt("is_closed") != 0 ? 1 : 0) | (json.optInt("is_fixed") != 0 ? 2 : 0);
        created = json.optInt("created");
        updated = json.optInt("updated");
        createdBy = json.optInt("created_by");
        updatedBy = json.optInt("updated_by");
        numComments = json.optInt("comments");
        lastAuthor = profiles.get(updatedBy);
        lastText = json.optString("last_comment", null);
        lastUpdated = updated;
    }
}
