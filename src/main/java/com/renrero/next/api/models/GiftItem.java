package com.renrero.next.api.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renrero.next.UserProfile;

import org.json.JSONObject;

/**
 * A gift someone received, as gifts.get gives it: who sent it (none when anonymous), its message
 * and date, and the hash gifts.delete takes. privacy 0 shows sender and message to all.
 */
public class GiftItem {
    public final int id;
    public final int fromId;
    @Nullable
    public final UserProfile fromUser;
    public final String message;
    public final long date;
    public final String giftHash;
    public final int privacy;
    @Nullable
    public final Gift gift;

    public GiftItem(@NonNull JSONObject json, @Nullable UserProfile fromUser) {
        id = json.optInt("id");
        fromId = json.optInt("from_id");
        this.fromUser = fromUser;
        message = json.optString("message");
        date = json.optLong("date");
        giftHash = json.optString("gift_hash");
        privacy = json.optInt("privacy");
        JSONObject giftJson = json.optJSONObject("gift");
        gift = giftJson != null ? new Gift(giftJson) : null;
    }

    public boolean isPrivate() {
        return privacy != 0;
    }
}
