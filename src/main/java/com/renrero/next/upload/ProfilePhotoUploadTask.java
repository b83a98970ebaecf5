/*
 * Sets a user's or community's main photo. The owner-photo upload server is requested by owner_id,
 * and PhotoUploadTask posts the file, then passes server, photo and hash to photos.saveOwnerPhoto
 * along with the four crop edges. The answer becomes a Photo. Once it is saved, a broadcast
 * carrying the owner id goes to receivers that hold the app's data permission. All six fields are
 * parcelled in the order the Parcel constructor reads them back.
 */
package com.renrero.next.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.vk.api.base.ApiRequest;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.photo.Photo;

import org.json.JSONObject;

/**
 * A new main photo of a user's or community's page (a negative owner is a community), cut to the
 * part chosen in the picker (edges as fractions of the width and height). When it is saved, the
 * profile screens are told to reload (USER_PHOTO_CHANGED with the owner's id).
 */
public class ProfilePhotoUploadTask extends PhotoUploadTask<Photo> {
    public static final Parcelable.Creator<ProfilePhotoUploadTask> CREATOR = new Parcelable.Creator<ProfilePhotoUploadTask>() {
        @Override
        public ProfilePhotoUploadTask createFromParcel(Parcel parcel) {
            return new ProfilePhotoUploadTask(parcel);
        }

        @Override
        public ProfilePhotoUploadTask[] newArray(int size) {
            return new ProfilePhotoUploadTask[size];
        }
    };

    private final int ownerId;
    private final boolean notify;
    /**
     * The crop edges are passed through unchanged; nothing here checks their range or their order.
     */
    private final float cropLeft;
    private final float cropTop;
    private final float cropRight;
    private final float cropBottom;

    public ProfilePhotoUploadTask(Context context, String file, int ownerId, boolean notify, float cropLeft, float cropTop, float cropRight, float cropBottom) {
        super(file);
        this.ownerId = ownerId;
        this.notify = notify;
        this.cropLeft = cropLeft;
        this.cropTop = cropTop;
        this.cropRight = cropRight;
        this.cropBottom = cropBottom;
    }

    private ProfilePhotoUploadTask(Parcel parcel) {
        super(parcel);
        ownerId = parcel.readInt();
        // The notify flag is stored as the int 1 or 0, and this read must come second, after
        // ownerId, as in writeToParcel.
        notify = parcel.readInt() == 1;
        cropLeft = parcel.readFloat();
        cropTop = parcel.readFloat();
        cropRight = parcel.readFloat();
        cropBottom = parcel.readFloat();
    }

    @Override
    protected boolean isNotificationEnabled() {
        return notify;
    }

    @Override
    protected ApiRequest<JSONObject> getServerRequest() {
        // The same owner_id goes to both the server request and the save request, so both refer to
        // one page.
        return new ApiRequest<JSONObject>("photos.getOwnerPhotoUploadServer").putParam("owner_id", ownerId);
    }

    @Override
    protected ApiRequest<JSONObject> getSaveRequest() {
        ApiRequest<JSONObject> request = new ApiRequest<JSONObject>("photos.saveOwnerPhoto").putParam("owner_id", ownerId);
        // String.valueOf gives the float's decimal form, so 0.25f is sent as "0.25".
        request.putParam("crop_left", String.valueOf(cropLeft));
        request.putParam("crop_top", String.valueOf(cropTop));
        request.putParam("crop_right", String.valueOf(cropRight));
        return request.putParam("crop_bottom", String.valueOf(cropBottom));
    }

    @Override
    protected Photo parseSaved(JSONObject answer) throws Exception {
        // The response here is a single object, not an array as it is for message photos.
        return new Photo(answer.getJSONObject("response"));
    }

    @Override
    public void onSuccess() throws UploadException {
        // The broadcast is sent only after the save succeeds; if super.onSuccess throws, no reload
        // is announced.
        super.onSuccess();
        Intent intent = new Intent("com.vkontakte.android.USER_PHOTO_CHANGED");
        intent.putExtra("id", ownerId);
        // Only receivers that hold this permission get the intent.
        AppContextHolder.context.sendBroadcast(intent, "com.renrero.next.permission.ACCESS_DATA");
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(ownerId);
        parcel.writeInt(notify ? 1 : 0);
        parcel.writeFloat(cropLeft);
        parcel.writeFloat(cropTop);
        parcel.writeFloat(cropRight);
        parcel.writeFloat(cropBottom);
    }
}
