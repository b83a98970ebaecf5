package com.renrero.next.live.api.models;

import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.vk.dto.common.NotificationImage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One event of a live broadcast's long poll: a comment (type 2; a sticker when it has a sticker id),
 * a donation (3), a gift (5), a like (7), an announcement (8), owner events (10, 11), a sticker (12)
 * or a shared video (13). The chat fills in the author and the texts it shows.
 */
public class LiveEventModel {
    public int type;
    public int subtype;
    public int userId;
    public int authorId;
    public int ownerId;
    public int videoId;
    public int commentId;
    public int stickerId;
    public int giftId;
    public int giftCount;
    public long time;
    public String text;
    public String rawText;
    public String imageUrl;
    public NotificationImage images;
    public String userName;
    public String announceText;
    public String announceImage;
    public UserProfile user;
    public Group group;
    public CharSequence displayText;
    public CharSequence displayName;
    public boolean isSelf;
    public boolean fromVideoOwner;

    public LiveEventModel() {
    }

    public LiveEventModel(JSONObject json, int ownerId, int videoId) {
        type = json.optInt("type");
        subtype = json.optInt("subtype");
        userId = json.optInt("user_id");
        authorId = json.optInt("author_id", userId);
        this.ownerId = json.optInt("owner_id", ownerId);
        this.videoId = json.optInt("video_id", videoId);
        commentId = json.optInt("comment_id");
        stickerId = json.optInt("sticker_id");
        giftId = json.optInt("gift_id");
        giftCount = json.optInt("gift_count", 1);
        time = json.optLong("date") * 1000L;
        text = json.optString("text", null);
        rawText = text;
        imageUrl = json.optString("image_url", null);
        JSONArray sizes = json.optJSONArray("images");
        if (sizes != null) images = NotificationImage.parse(sizes);
        userName = json.optString("user_name", null);
        announceText = json.optString("announce_text", null);
        announceImage = json.optString("announce_image", null);
    }

    public boolean isFemale() {
        return user != null && user.isFemale();
    }

    /** The author's name as the chat shows it: the user's, else the community's, else the one the event carried. */
    public String getAuthorName() {
        if (user != null) return user.fullName;
        if (group != null) return group.name;
        return userName != null ? userName : "";
    }
}
