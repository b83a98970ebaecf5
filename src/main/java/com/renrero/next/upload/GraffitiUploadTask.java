/*
 * Uploads a drawn graffiti image: the upload server is requested with type graffiti, the file goes
 * in the "file" field, and docs.save turns the upload into a document that is wrapped as a
 * graffiti attachment.
 */
package com.renrero.next.upload;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.Document;
import com.renrero.next.attachments.GraffitiAttachment;

import org.json.JSONObject;

/**
 * A drawn graffiti uploaded as its owner's document of the graffiti type.
 */
public class GraffitiUploadTask extends FileUploadTask<GraffitiAttachment> {
    public static final Parcelable.Creator<GraffitiUploadTask> CREATOR = new Parcelable.Creator<GraffitiUploadTask>() {
        @Override
        public GraffitiUploadTask createFromParcel(Parcel parcel) {
            return new GraffitiUploadTask(parcel);
        }

        @Override
        public GraffitiUploadTask[] newArray(int size) {
            return new GraffitiUploadTask[size];
        }
    };

    public GraffitiUploadTask(Context context, String file, int ownerId) {
        super(file);
    }

    private GraffitiUploadTask(Parcel parcel) {
        super(parcel);
    }

    @Override
    protected ApiRequest<JSONObject> getServerRequest() {
        // No group_id is ever sent here, whatever ownerId the constructor was given.
        ApiRequest<JSONObject> request = new ApiRequest<>("docs.getUploadServer");
        request.putParam("type", "graffiti");
        return request;
    }

    @Override
    protected String getFileField() {
        return "file";
    }

    @Override
    protected GraffitiAttachment save(JSONObject uploaded) throws Exception {
        ApiRequest<JSONObject> request = new ApiRequest<>("docs.save");
        request.putParam("file", uploaded.getString("file"));
        // Unlike DocumentUploadTask, no title is passed; only the first saved document in the
        // response array is read.
        return new GraffitiAttachment(new Document(call(request).getJSONArray("response").getJSONObject(0)));
    }
}
