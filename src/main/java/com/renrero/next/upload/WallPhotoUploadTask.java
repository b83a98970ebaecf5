/*
 * Uploads a photo for a wall post by supplying the requests and the parsing that PhotoUploadTask
 * calls for. getServerRequest and getSaveRequest both pass through withOwner, so the upload-server
 * request and the save request carry the same owner parameter. parseSaved wraps the first saved
 * photo of the answer in an attachment. ownerId is the task's only own state, and it travels
 * through a Parcel after the base class's fields.
 */
package com.renrero.next.upload;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vk.api.base.ApiRequest;
import com.vk.dto.photo.Photo;
import com.renrero.next.attachments.PhotoAttachment;

import org.json.JSONObject;

/**
 * A photo uploaded for a post on a wall: a negative owner is a community, sent as group_id.
 */
public class WallPhotoUploadTask extends PhotoUploadTask<PhotoAttachment> {
    public static final Parcelable.Creator<WallPhotoUploadTask> CREATOR = new Parcelable.Creator<WallPhotoUploadTask>() {
        @Override
        public WallPhotoUploadTask createFromParcel(Parcel parcel) {
            return new WallPhotoUploadTask(parcel);
        }

        @Override
        public WallPhotoUploadTask[] newArray(int size) {
            return new WallPhotoUploadTask[size];
        }
    };

    private final int ownerId;

    public WallPhotoUploadTask(Context context, String file, int ownerId) {
        super(file);
        this.ownerId = ownerId;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: the base class's first, then
     * ownerId. Changing one order without the other misreads the parcel.
     */
    private WallPhotoUploadTask(Parcel parcel) {
        super(parcel);
        ownerId = parcel.readInt();
    }

    private ApiRequest<JSONObject> withOwner(ApiRequest<JSONObject> request) {
        // For example, ownerId -15 sends group_id 15, ownerId 42 sends user_id 42, and 0 sends
        // neither parameter.
        if (ownerId < 0) {
            request.putParam("group_id", -ownerId);
        } else if (ownerId > 0) {
            request.putParam("user_id", ownerId);
        }
        return request;
    }

    @Override
    protected ApiRequest<JSONObject> getServerRequest() {
        return withOwner(new ApiRequest<>("photos.getWallUploadServer"));
    }

    @Override
    protected ApiRequest<JSONObject> getSaveRequest() {
        return withOwner(new ApiRequest<>("photos.saveWallPhoto"));
    }

    @Override
    protected PhotoAttachment parseSaved(JSONObject answer) throws Exception {
        // Takes element 0 of the response array. An empty array or a missing key throws a
        // JSONException, which reaches the caller through the declared Exception.
        return new PhotoAttachment(new Photo(answer.getJSONArray("response").getJSONObject(0)));
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(ownerId);
    }
}
