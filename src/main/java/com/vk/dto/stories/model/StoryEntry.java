package com.vk.dto.stories.model;

import android.os.Bundle;

import com.vk.core.serialize.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * One story: a photo or a video kept for a day, as the API gives it, or one still uploading
 * (isLocal, its files on the device). A reply or a share names the story it answers (parent*),
 * which is loaded into parentStory; a story being created from another keeps it in extended.
 */
public class StoryEntry implements Serializer.StreamParcelable {
    public int id;
    public int ownerId;
    public int date;
    public int expiresAt;
    public String accessKey;
    public String trackCode;
    /** The picture to show: the photo, or the video's first frame. */
    public String url;
    public String previewUrl;
    public String videoUrl;
    public boolean isVideo;
    public boolean seen;
    /** The viewer's progress through the story; the stories row sets it back to 0 once its replies are seen. */
    public int progress;
    public boolean canSee;
    public boolean canReply;
    public boolean canShare;
    public boolean canDelete;
    public boolean isDeleted;
    public boolean isExpired;
    public boolean hidden;
    public String sharingUrl;
    public int parentOwnerId;
    public int parentId;
    public String parentAccessKey;
    public StoryEntryExtended parentStory;

    public boolean isLocal;
    public String uniqueKey;
    public File file;
    public File encodedFile;
    public String previewPhoto;
    public String previewVideo;
    public StoryEntryExtended extended;
    public int storyOwnerId;
    public int storyId;
    public String extendedAccessKey;

    public StoryEntry() {
    }

    /** The API's object this story was read from; a parcel carries it and then every field as it stands. */
    private JSONObject source;

    public StoryEntry(JSONObject json) {
        source = json;
        id = json.optInt("id");
        ownerId = json.optInt("owner_id");
        date = json.optInt("date");
        expiresAt = json.optInt("expires_at");
        accessKey = json.optString("access_key", null);
        trackCode = json.optString("track_code", null);
        seen = json.optInt("seen") == 1;
        canSee = json.optInt("can_see") == 1;
        canReply = json.optInt("can_reply") == 1;
        canShare = json.optInt("can_share") == 1;
        canDelete = json.optInt("can_delete") == 1;
        isDeleted = json.optBoolean("is_deleted");
        isExpired = json.optBoolean("is_expired");
        parentOwnerId = json.optInt("parent_story_owner_id");
        parentId = json.optInt("parent_story_id");
        parentAccessKey = json.optString("parent_story_access_key", null);
        JSONObject link = json.optJSONObject("link");
        sharingUrl = link != null ? link.optString("url", null) : null;
        isVideo = "video".equals(json.optString("type"));
        JSONObject video = json.optJSONObject("video");
        JSONObject photo = isVideo && video != null ? null : json.optJSONObject("photo");
        if (video != null) {
            JSONObject files = video.optJSONObject("files");
            videoUrl = files != null ? files.optString("mp4_720", files.optString("mp4_480", files.optString("mp4_360", files.optString("mp4_240", null)))) : null;
            url = video.optString("first_frame_800", video.optString("photo_800", video.optString("photo_320", null)));
            previewUrl = video.optString("photo_130", url);
        }
        if (photo != null && photo.optJSONArray("sizes") != null && photo.optJSONArray("sizes").length() > 0) {
            // Sizes come smallest first: the largest is shown, the smallest previews it.
            org.json.JSONArray sizes = photo.optJSONArray("sizes");
            url = sizes.optJSONObject(sizes.length() - 1).optString("url", null);
            previewUrl = sizes.optJSONObject(0).optString("url", null);
        }
    }

    /** The story's picture (its preview; big asks for the full size). */
    public String getImageUrl(boolean big) {
        return big ? url : previewUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /** "ownerId_id", or the local upload's key while it uploads. */
    public String getUniqueKey() {
        return isLocal ? uniqueKey + "_" + id : ownerId + "_" + id;
    }

    public boolean hasParentStory() {
        return parentId != 0;
    }

    /** The parent is named in full (owner and id), so it can be asked for. */
    public boolean canLoadParentStory() {
        return hasParentStory() && parentOwnerId != 0;
    }

    public boolean isParentStoryDeleted() {
        return parentStory != null && (parentStory.getStory().isDeleted || parentStory.getStory().isExpired);
    }

    public String getParentOwnerName() {
        return parentStory != null && parentStory.getOwner() != null ? parentStory.getOwner().getName() : null;
    }

    public void setParentStory(StoryEntryExtended parentStory) {
        this.parentStory = parentStory;
    }

    public void setExtended(StoryEntryExtended extended) {
        this.extended = extended;
    }

    /** This entry as a reply to the given story, which it shows as its parent; none (null) leaves it without one. */
    public void fillFrom(StoryEntryExtended entry) {
        if (entry == null) return;
        StoryEntry story = entry.getStory();
        parentOwnerId = story.ownerId;
        parentId = story.id;
        parentAccessKey = story.accessKey;
        parentStory = entry;
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeString(source != null ? source.toString() : "{}");
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeInt(date);
        s.writeInt(expiresAt);
        s.writeString(accessKey);
        s.writeString(trackCode);
        s.writeString(url);
        s.writeString(previewUrl);
        s.writeString(videoUrl);
        s.writeBoolean(isVideo);
        s.writeBoolean(seen);
        s.writeInt(progress);
        s.writeBoolean(canSee);
        s.writeBoolean(canReply);
        s.writeBoolean(canShare);
        s.writeBoolean(canDelete);
        s.writeBoolean(isDeleted);
        s.writeBoolean(isExpired);
        s.writeBoolean(hidden);
        s.writeString(sharingUrl);
        s.writeInt(parentOwnerId);
        s.writeInt(parentId);
        s.writeString(parentAccessKey);
        Bundle stories = new Bundle();
        stories.putParcelable("parent_story", parentStory);
        stories.putParcelable("extended", extended);
        s.writeBundle(stories);
        s.writeBoolean(isLocal);
        s.writeString(uniqueKey);
        s.writeSerializable(file);
        s.writeSerializable(encodedFile);
        s.writeString(previewPhoto);
        s.writeString(previewVideo);
        s.writeInt(storyOwnerId);
        s.writeInt(storyId);
        s.writeString(extendedAccessKey);
    }

    public static final Serializer.Creator<StoryEntry> CREATOR = new Serializer.Creator<StoryEntry>() {
        @Override
        public StoryEntry createFromSerializer(Serializer s) {
            StoryEntry entry;
            try {
                entry = new StoryEntry(new JSONObject(s.readString()));
            } catch (JSONException e) {
                entry = new StoryEntry();
            }
            entry.id = s.readInt();
            entry.ownerId = s.readInt();
            entry.date = s.readInt();
            entry.expiresAt = s.readInt();
            entry.accessKey = s.readString();
            entry.trackCode = s.readString();
            entry.url = s.readString();
            entry.previewUrl = s.readString();
            entry.videoUrl = s.readString();
            entry.isVideo = s.readBoolean();
            entry.seen = s.readBoolean();
            entry.progress = s.readInt();
            entry.canSee = s.readBoolean();
            entry.canReply = s.readBoolean();
            entry.canShare = s.readBoolean();
            entry.canDelete = s.readBoolean();
            entry.isDeleted = s.readBoolean();
            entry.isExpired = s.readBoolean();
            entry.hidden = s.readBoolean();
            entry.sharingUrl = s.readString();
            entry.parentOwnerId = s.readInt();
            entry.parentId = s.readInt();
            entry.parentAccessKey = s.readString();
            Bundle stories = s.readBundle(StoryEntryExtended.class.getClassLoader());
            entry.parentStory = stories.getParcelable("parent_story");
            entry.extended = stories.getParcelable("extended");
            entry.isLocal = s.readBoolean();
            entry.uniqueKey = s.readString();
            entry.file = (File) s.readSerializable();
            entry.encodedFile = (File) s.readSerializable();
            entry.previewPhoto = s.readString();
            entry.previewVideo = s.readString();
            entry.storyOwnerId = s.readInt();
            entry.storyId = s.readInt();
            entry.extendedAccessKey = s.readString();
            return entry;
        }

        @Override
        public StoryEntry[] newArray(int size) {
            return new StoryEntry[size];
        }
    };
}
