package com.renrero.next.api.models;

import org.json.JSONObject;

/**
 * Who watches a live video: the viewers now, all who came, and the author's balance of gifts.
 * type says what changed it (2 the viewers, 5 the balance, 6 both; others tell of no change to
 * show).
 */
public final class LiveSpectators {
    public int type;
    public int viewers;
    public int count;
    public int balance;

    public LiveSpectators() {
    }

    public LiveSpectators(JSONObject json) {
        type = json.optInt("type", 6);
        viewers = json.optInt("viewers");
        count = json.optInt("count", viewers);
        balance = json.optInt("balance");
    }
}
