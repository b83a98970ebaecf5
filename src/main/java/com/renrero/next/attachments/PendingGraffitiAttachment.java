/*
 * Marks a graffiti image that still has to be uploaded, reusing graffitiId as the upload id and
 * url as the local image to send.
 */
package com.renrero.next.attachments;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.upload.GraffitiUploadTask;
import com.renrero.next.upload.UploadTask;

public class PendingGraffitiAttachment extends GraffitiAttachment implements UploadableAttachment {

    public static final  Serializer.Creator<PendingGraffitiAttachment> CREATOR = new Serializer.Creator<PendingGraffitiAttachment>() {
        public PendingGraffitiAttachment createFromSerializer(@NonNull Serializer s) {
            return new PendingGraffitiAttachment(s);
        }

        public PendingGraffitiAttachment[] newArray(int size) {
            return new PendingGraffitiAttachment[size];
        }
    };

    public PendingGraffitiAttachment(int graffitiId, int ownerId, String photoUri, int width, int height, String accessKey) {
        super(graffitiId, ownerId, photoUri, width, height, accessKey);
    }

    public PendingGraffitiAttachment(Serializer s) {
        super(s);
    }

    @Override
    public final int getUploadId() {
        // graffitiId doubles as the upload id, so toString and serialization carry the upload id
        // until it is replaced.
        return graffitiId;
    }

    @Override
    public final UploadTask createUploadTask(Context context) {
        // Builds the task with the app-wide context rather than the context argument, and sends
        // url for the current user.
        GraffitiUploadTask t = new GraffitiUploadTask(AppContextHolder.context, url, AuthManager.getCurrent().getUid());
        t.setUploadId(graffitiId);
        return t;
    }

    @Override
    public final void setUploadId(int uploadId) {
        // Overwrites graffitiId, which also changes the id in toString and in what writeTo saves.
        this.graffitiId = uploadId;
    }
}
