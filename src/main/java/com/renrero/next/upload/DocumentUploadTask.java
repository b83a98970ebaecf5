/*
 * Uploads one file as a document: the server request picks the wall or the plain documents upload
 * server, the inherited upload posts the file in the "file" field, and save registers it with
 * docs.save under the file's name and wraps the first returned document as an attachment. The
 * owner, wall and notify flags travel through the Parcel in the order writeToParcel writes them.
 */
package com.renrero.next.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.Document;
import com.renrero.next.attachments.DocumentAttachment;

import org.json.JSONObject;

/**
 * A document uploaded to its owner's documents, or, for a wall post, through the wall's upload
 * server; the done notification shows only when asked for.
 */
public class DocumentUploadTask extends FileUploadTask<DocumentAttachment> {
    public static final Parcelable.Creator<DocumentUploadTask> CREATOR = new Parcelable.Creator<DocumentUploadTask>() {
        @Override
        public DocumentUploadTask createFromParcel(Parcel parcel) {
            return new DocumentUploadTask(parcel);
        }

        @Override
        public DocumentUploadTask[] newArray(int size) {
            return new DocumentUploadTask[size];
        }
    };

    /**
     * Negative ids are communities; a positive or zero id adds no group_id to the server request.
     */
    private final int ownerId;
    private final boolean wall;
    private final boolean notify;

    public DocumentUploadTask(String file, int ownerId, boolean wall) {
        this(file, ownerId, wall, false);
    }

    public DocumentUploadTask(String file, int ownerId, boolean wall, boolean notify) {
        super(file);
        this.ownerId = ownerId;
        this.wall = wall;
        this.notify = notify;
    }

    private DocumentUploadTask(Parcel parcel) {
        super(parcel);
        ownerId = parcel.readInt();
        // Booleans are stored as the ints 1 or 0, and the read order (owner, wall, notify) must
        // match writeToParcel.
        wall = parcel.readInt() == 1;
        notify = parcel.readInt() == 1;
    }

    @Override
    protected ApiRequest<JSONObject> getServerRequest() {
        ApiRequest<JSONObject> request = new ApiRequest<>(wall ? "docs.getWallUploadServer" : "docs.getUploadServer");
        // Example: ownerId -25 sends group_id 25, while ownerId 25 sends no group_id at all.
        if (ownerId < 0) {
            request.putParam("group_id", -ownerId);
        }
        return request;
    }

    @Override
    protected String getFileField() {
        return "file";
    }

    @Override
    protected DocumentAttachment save(JSONObject uploaded) throws Exception {
        ApiRequest<JSONObject> request = new ApiRequest<>("docs.save");
        request.putParam("file", uploaded.getString("file"));
        request.putParam("title", getFileName());
        // Only the first element of the response array is kept; an empty array makes getJSONObject
        // throw, and onSuccess wraps that in an UploadException.
        return new DocumentAttachment(new Document(call(request).getJSONArray("response").getJSONObject(0)));
    }

    @Override
    protected boolean isNotificationEnabled() {
        return notify;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(ownerId);
        parcel.writeInt(wall ? 1 : 0);
        parcel.writeInt(notify ? 1 : 0);
    }
}
