/*
 * Uploads a photo to send in a message. PhotoUploadTask runs the steps:
 * photos.getMessagesUploadServer gives the address, and photos.saveMessagesPhoto saves the photo
 * using the server, photo and hash from the upload's answer. The first saved photo becomes the
 * attachment.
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
 * A photo uploaded to be sent in a message.
 */
public class MessagesPhotoUploadTask extends PhotoUploadTask<PhotoAttachment> {
    public static final Parcelable.Creator<MessagesPhotoUploadTask> CREATOR = new Parcelable.Creator<MessagesPhotoUploadTask>() {
        @Override
        public MessagesPhotoUploadTask createFromParcel(Parcel parcel) {
            return new MessagesPhotoUploadTask(parcel);
        }

        @Override
        public MessagesPhotoUploadTask[] newArray(int size) {
            return new MessagesPhotoUploadTask[size];
        }
    };

    public MessagesPhotoUploadTask(Context context, String file, int uploadId) {
        super(file);
        // The caller-chosen id is set at once, because UploadManager stores and starts tasks under
        // getUploadId.
        setUploadId(uploadId);
    }

    private MessagesPhotoUploadTask(Parcel parcel) {
        super(parcel);
    }

    @Override
    protected ApiRequest<JSONObject> getServerRequest() {
        return new ApiRequest<>("photos.getMessagesUploadServer");
    }

    @Override
    protected ApiRequest<JSONObject> getSaveRequest() {
        return new ApiRequest<>("photos.saveMessagesPhoto");
    }

    @Override
    protected PhotoAttachment parseSaved(JSONObject answer) throws Exception {
        // An empty response array throws here, which onSuccess wraps as a failure to save.
        return new PhotoAttachment(new Photo(answer.getJSONArray("response").getJSONObject(0)));
    }
}
