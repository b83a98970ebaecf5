/*
 * Holds a local photo that is waiting for upload, with its uri, upload id and pixel size. The
 * public constructor takes a fresh upload id and reads only the image bounds from the file.
 * setWallPost and setWallOwnerId decide whether createUploadTask builds a wall task or a messages
 * task, and the id the task reports is then copied back. The state is written through Serializer,
 * and only the uri through JSON.
 */
package com.renrero.next.attachments;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.common.ImageSize;
import com.vk.newsfeed.json.JsonAttachment;
import com.renrero.next.R;
import com.renrero.next.upload.MessagesPhotoUploadTask;
import com.renrero.next.upload.PhotoUploadTask;
import com.renrero.next.upload.UploadManager;
import com.renrero.next.upload.UploadTask;
import com.renrero.next.upload.WallPhotoUploadTask;
import com.renrero.next.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingPhotoAttachment extends DefaultAttachment implements JsonAttachment, UploadableAttachment, SizedAttachment {

    public static final Serializer.Creator<PendingPhotoAttachment> CREATOR = new Serializer.Creator<PendingPhotoAttachment>() {
        public PendingPhotoAttachment createFromSerializer(@NonNull Serializer s) {
            return new PendingPhotoAttachment(s);
        }

        public PendingPhotoAttachment[] newArray(int size) {
            return new PendingPhotoAttachment[size];
        }
    };

    public String fileUri;
    public long timestamp;
    public int uploadId;
    public int width;
    public int height;
    private int wallOwnerId;
    private boolean wallPost;

    /**
     * Reads in writeTo's order. wallPost, wallOwnerId and timestamp are not stored, so a restored
     * instance has wallPost false and wallOwnerId 0 until they are set again.
     */
    private PendingPhotoAttachment(Serializer sl) {
        fileUri = sl.readString();
        uploadId = sl.readInt();
        width = sl.readInt();
        height = sl.readInt();
    }

    public PendingPhotoAttachment(String fileUri) {
        this.fileUri = fileUri;
        uploadId = UploadManager.nextUploadId();

        // Any exception while opening or reading the file, such as one for an unreadable uri,
        // lands in the catch and leaves width and height at 0.
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, BitmapFactory fills outWidth and outHeight without
            // loading the pixels.
            options.inJustDecodeBounds = true;
            Uri uri = Uri.parse(this.fileUri);
            ParcelFileDescriptor fd = AppContextHolder.context.getContentResolver().openFileDescriptor(uri, "r");
            BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
            fd.close();
            width = options.outWidth;
            height = options.outHeight;
        } catch (Exception e) {
            //ignore
        }
    }

    public static PendingPhotoAttachment fromJson(@NonNull JSONObject json) {
        // optString gives an empty string when "file_uri" is missing, and the constructor still
        // assigns a new upload id.
        String fileUri = json.optString("file_uri");
        return new PendingPhotoAttachment(fileUri);
    }

    @Override
    public final int getUploadId() {
        return uploadId;
    }

    @Override
    public final UploadTask createUploadTask(Context context) {
        PhotoUploadTask<PhotoAttachment> t;
        if (wallPost) {
            t = new WallPhotoUploadTask(context, fileUri, wallOwnerId);
        } else {
            // Only the messages task receives the existing upload id; the wall task is built
            // without it.
            t = new MessagesPhotoUploadTask(context, fileUri, uploadId);
        }
        // Copies the task's id back so that getUploadId matches the task, whichever kind was
        // built.
        uploadId = t.getUploadId();
        return t;
    }

    @Override
    public final void setUploadId(int uploadId) {
        this.uploadId = uploadId;
    }

    @Override
    public final void writeTo(Serializer s) {
        s.writeString(fileUri);
        s.writeInt(uploadId);
        s.writeInt(width);
        s.writeInt(height);
    }

    /** Named as a saved photo is, so that the write bar shows it. */
    @Override
    public String getTitle() {
        return AppContextHolder.context.getString(R.string.photo);
    }

    public final void setWallOwnerId(int wallOwnerId) {
        this.wallOwnerId = wallOwnerId;
    }

    public final void setWallPost(boolean wallPost) {
        this.wallPost = wallPost;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        // Starts from the shared type fields, then adds "file_uri", which fromJson reads back;
        // width, height and the upload id are not included.
        JSONObject jResult = JsonAttachment.Companion.serializeType(this);
        try {
            jResult.put("file_uri", fileUri);
        } catch (JSONException e) {
            L.logError(e);
        }
        return jResult;
    }

    public final ImageSize getImageSize() {
        // The size type is derived from width and height, which are 0 when the bounds could not be
        // read.
        return new ImageSize(fileUri, width, height, ImageSize.getTypeForSize(width, height));
    }
}
