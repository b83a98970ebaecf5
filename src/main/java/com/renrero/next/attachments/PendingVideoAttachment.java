/*
 * Marks a video that still has to be uploaded, adding an upload target and an owner id to the
 * parent's video. The video's id serves as the upload id: getUploadId, getUploadIndex and
 * createUploadTask read it, and setUploadId writes it. Target and owner are serialized after the
 * parent's fields, while JSON keeps only the video.
 */
package com.renrero.next.attachments;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.vk.dto.common.VideoFile;
import com.vk.newsfeed.json.JsonAttachment;
import com.renrero.next.api.video.VideoSave;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.media.video.VideoEncoderSettings;
import com.renrero.next.upload.UploadTask;
import com.renrero.next.upload.VideoUploadTask;
import com.renrero.next.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingVideoAttachment extends VideoAttachment implements JsonAttachment, UploadableAttachment {

    public static final Serializer.Creator<PendingVideoAttachment> CREATOR = new Serializer.Creator<PendingVideoAttachment>() {
        public PendingVideoAttachment createFromSerializer(@NonNull Serializer s) {
            return new PendingVideoAttachment(s);
        }

        public PendingVideoAttachment[] newArray(int size) {
            return new PendingVideoAttachment[size];
        }
    };

    private final int ownerId;
    private final VideoSave.Target target;

    /**
     * Reads after the parent's fields, in writeTo's order. The target is stored by its enum
     * ordinal, so reordering the enum's constants changes what saved values mean.
     */
    public PendingVideoAttachment(Serializer s) {
        super(s);

        target = VideoSave.Target.values()[s.readInt()];
        ownerId = s.readInt();
    }

    public PendingVideoAttachment(VideoFile video, VideoSave.Target target, int ownerId) {
        super(video);

        this.target = target;
        // Zero or positive values are replaced by the current user's id, so 0 and 12 both become
        // that id, while a negative owner such as -5 is kept.
        this.ownerId = ownerId >= 0 ? AuthManager.getCurrent().getUid() : ownerId;
    }

    public static PendingVideoAttachment fromJson2(@NonNull JSONObject json) {
        JSONObject jDoc = json.optJSONObject("video");
        VideoFile doc = new VideoFile(jDoc);

        // Always targets the wall for the current user, because toJson saves neither the target
        // nor the owner.
        return new PendingVideoAttachment(doc, VideoSave.Target.WALL, AuthManager.getCurrent().getUid());
    }

    @Override
    public final int getUploadId() {
        // The video's id holds the upload id until it is uploaded.
        return getVideo().videoId;
    }

    @Override
    public final UploadTask createUploadTask(Context context) {
        // Only the messages target gets the messages encoder settings; every other target uses the
        // defaults.
        VideoEncoderSettings settings = target == VideoSave.Target.MESSAGES ? VideoEncoderSettings.MESSAGES : VideoEncoderSettings.DEFAULT;
        VideoUploadTask t = new VideoUploadTask(getVideo().filePath, getVideo().title, "", settings, target, ownerId, false);
        t.setUploadId(getVideo().videoId);
        return t;
    }

    @Override
    public final void setUploadId(int uploadId) {
        getVideo().videoId = uploadId;
    }

    @Override
    public final void writeTo(@NonNull Serializer s) {
        super.writeTo(s);

        s.writeInt(target.ordinal());
        s.writeInt(ownerId);
    }

    @Override
    public final JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("video", getVideo().toJson());
        } catch (JSONException e) {
            L.logError(e);
        }

        return result;
    }

    /**
     * Returns the same value as getUploadId.
     */
    public final int getUploadIndex() {
        return getVideo().videoId;
    }
}
