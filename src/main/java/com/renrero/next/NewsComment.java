/*
 * Models one comment on a news item, built either from a server JSON object or from a Parcel. The
 * JSON constructor looks up the author and the reply target in two tables keyed by user id: owners
 * for name, screen name, photo and verification, and names for display names. It then formats the
 * text through setText, reads likes, and parses and sorts the attachments. writeToParcel and the
 * Parcel constructor share one field order. The interface getters return the stored fields, and
 * isEditable combines the server's edit flag with the attachment checks.
 */
package com.renrero.next;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.vk.core.util.AppContextHolder;
import com.vk.dto.common.Attachment;
import com.vk.dto.common.VerifyInfo;
import com.vk.dto.newsfeed.Owner;
import com.vk.emoji.EmojiManager;
import com.renrero.next.attachments.AttachmentUtils;
import com.renrero.next.attachments.GraffitiAttachment;
import com.renrero.next.attachments.StickerAttachment;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsComment implements Parcelable, Comment {

    /**
     * Lets Android rebuild comments from a Parcel by delegating to the Parcel constructor.
     */
    public static final Creator<NewsComment> CREATOR = new Creator<NewsComment>() {
        @Override
        public NewsComment createFromParcel(Parcel in) {
            return new NewsComment(in);
        }

        @Override
        public NewsComment[] newArray(int size) {
            return new NewsComment[size];
        }
    };

    /**
     * Filled by the JSON constructor and sorted there; the Parcel paths neither write nor read it.
     */
    public ArrayList<Attachment> attachments = new ArrayList<>();
    public int id;
    public int date;
    public int fromId;
    public String ownerName;
    public String screenName;
    public String photo;
    public String authorName;
    public int replyToCommentId;
    public String replyToUserName;
    public String trackCode;
    public int likesCount;
    public boolean isUserLiked;
    public boolean isHighlighted;
    public boolean isPinned;
    public String rawText;
    /**
     * Display form of rawText, derived in setText; keep the two in sync by assigning text only
     * through setText.
     */
    public CharSequence text;
    public boolean canEditFlag;
    @NonNull
    public final VerifyInfo verifyInfo = new VerifyInfo();
    public boolean isLiked;
    public int flags;
    public boolean isFlagged;
    public boolean isReported;
    public boolean isAuthorBlocked;


    public NewsComment() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method must be mirrored in the other, or later values shift into the wrong
     * fields.
     */
    public NewsComment(Parcel in) {
        rawText = in.readString();
        screenName = in.readString();
        authorName = in.readString();
        trackCode = in.readString();
        date = in.readInt();
        replyToUserName = in.readString();
        ownerName = in.readString();
        id = in.readInt();
        fromId = in.readInt();
        flags = in.readInt();
        replyToCommentId = in.readInt();
        isLiked = in.readInt() != 0;
        likesCount = in.readInt();
        isUserLiked = in.readInt() != 0;
        isFlagged = in.readInt() != 0;
    }

    /**
     * The owners table must hold an entry for from_id, because its name, screen name, photo and
     * verification info are read without a null check. "id", "from_id", "text" and "date" are
     * required and throw JSONException when absent.
     */
    public NewsComment(JSONObject json, SparseArray<Owner> owners, SparseArray<String> names) throws JSONException {
        id = json.getInt("id");
        fromId = json.getInt("from_id");
        setText(json.getString("text"));
        Owner owner = owners.get(fromId);
        ownerName = owner.getName();
        screenName = owner.getScreenName();
        photo = owner.getPhoto();
        authorName = names.get(fromId);
        verifyInfo.update(owner.getVerifyInfo());
        // A missing or empty display name falls back to the screen name, so a user with no entry
        // in names still gets a label.
        if (authorName == null || authorName.isEmpty()) {
            authorName = screenName;
        }
        if (json.has("reply_to_user")) {
            int replyToId = json.getInt("reply_to_user");
            // A negative id marks a community as the reply target, so a localized label is used
            // instead of a names lookup. A positive id such as 42 takes names.get(42), which may
            // be null.
            if (replyToId < 0) {
                replyToUserName = AppContextHolder.context.getString(R.string.comment_to_community);
            } else
                replyToUserName = names.get(replyToId);
        }
        date = json.getInt("date");
        // optInt yields 0 when the key is absent, so only an explicit 1 makes the comment
        // editable. reply_to_comment likewise defaults to 0.
        canEditFlag = json.optInt("can_edit") == 1;
        replyToCommentId = json.optInt("reply_to_comment");

        // When "likes" is present, its "count" is required; user_likes counts as liked only when
        // it equals 1.
        if (json.has("likes")) {
            likesCount = json.getJSONObject("likes").getInt("count");
            isUserLiked = json.getJSONObject("likes").optInt("user_likes") == 1;
        }

        if (json.has("attachments")) {
            JSONArray attachments = json.getJSONArray("attachments");
            for (int i = 0; i < attachments.length(); i++) {
                JSONObject att = attachments.getJSONObject(i);
                Attachment attach = AttachmentUtils.parse(att, owners);
                this.attachments.add(attach);
            }
            // Sorts by the attachments' natural ordering, so the display order can differ from the
            // JSON order.
            Collections.sort(this.attachments);
        }
    }


    @Override
    public final ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Keeps the raw string for parceling and editing, and stores the formatted, emoji-rendered
     * version for display.
     */
    public final void setText(String newText) {
        rawText = newText;
        text = EmojiManager.getInstance().replaceEmoji(TextFormatter.format(rawText));
    }

    @Override
    public final String getOwnerName() {
        return ownerName;
    }

    @Override
    public final String getScreenName() {
        return screenName;
    }

    @Override
    public final String getPhoto() {
        return photo;
    }

    @Override
    public final boolean isReported() {
        return isReported;
    }

    @Override
    public final boolean isAuthorBlocked() {
        return isAuthorBlocked;
    }

    @Override
    public final CharSequence getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final int getDate() {
        return date;
    }

    @Override
    public final int getFromId() {
        return fromId;
    }

    @Override
    public final int getId() {
        return id;
    }

    @Override
    public final int getLikesCount() {
        return likesCount;
    }

    @Override
    public final boolean isUserLiked() {
        return isUserLiked;
    }

    @Override
    public final String getReplyToUserName() {
        return replyToUserName;
    }

    @Override
    public final boolean isPinned() {
        return isPinned;
    }

    @Override
    public final boolean isHighlighted() {
        return isHighlighted;
    }

    @NonNull
    @Override
    public final VerifyInfo getVerifyInfo() {
        return verifyInfo;
    }

    public final boolean isEditable() {
        // Returns false when the comment holds any graffiti or sticker, even if the server allowed
        // editing. For example, can_edit 1 plus one sticker gives false.
        return canEditFlag && !hasGraffiti() && !hasSticker();
    }

    public final boolean hasGraffiti() {
        // Linear scan that stops at the first graffiti attachment; a null list counts as having
        // none.
        if (attachments != null)
            for (int i = 0; i < attachments.size(); i++) {
                if (attachments.get(i) instanceof GraffitiAttachment) return true;
            }
        return false;
    }


    public final boolean hasSticker() {
        if (attachments != null)
            for (int i = 0; i < attachments.size(); i++) {
                if (attachments.get(i) instanceof StickerAttachment) return true;
            }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rawText);
        dest.writeString(screenName);
        dest.writeString(authorName);
        dest.writeString(trackCode);
        dest.writeInt(date);
        dest.writeString(replyToUserName);
        dest.writeString(ownerName);
        dest.writeInt(id);
        dest.writeInt(fromId);
        // The parameter named flags shadows the field, so this.flags is needed here to write the
        // comment's own flags.
        dest.writeInt(this.flags);
        dest.writeInt(replyToCommentId);
        // Booleans are written as 1 or 0; the reader treats any nonzero value as true.
        dest.writeInt(isLiked ? 1 : 0);
        dest.writeInt(likesCount);
        dest.writeInt(isUserLiked ? 1 : 0);
        dest.writeInt(isFlagged ? 1 : 0);
    }
}
