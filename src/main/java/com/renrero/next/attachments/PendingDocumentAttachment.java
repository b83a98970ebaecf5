/*
 * Marks a document that still has to be uploaded. It can be built from a Document, from JSON, from
 * saved state, or from a title, extension, size and ids. The upload id and local path come from
 * the parent, and createUploadTask turns them into a document upload task for the current user.
 */
package com.renrero.next.attachments;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.renrero.next.api.Document;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.upload.DocumentUploadTask;
import com.renrero.next.upload.UploadTask;

import org.json.JSONObject;

public class PendingDocumentAttachment extends DocumentAttachment implements UploadableAttachment {
    public static final Serializer.Creator<PendingDocumentAttachment> CREATOR = new Serializer.Creator<PendingDocumentAttachment>() {
        public PendingDocumentAttachment createFromSerializer(@NonNull Serializer s) {
            return new PendingDocumentAttachment(s);
        }

        public PendingDocumentAttachment[] newArray(int size) {
            return new PendingDocumentAttachment[size];
        }
    };

    public PendingDocumentAttachment(Serializer s) {
        super(s);
    }

    public PendingDocumentAttachment(Document d) {
        super(d);
    }

    public PendingDocumentAttachment(String title, String extension, int size, String photoUri, int ownerId, int documentId, String accessKey) {
        super(title, extension, size, photoUri, ownerId, documentId, accessKey, "", 0, 0, null);
    }

    /**
     * Reads the nested "doc" object; optJSONObject gives null when the key is missing or is not an
     * object, and that value is passed to Document as it is.
     */
    public static PendingDocumentAttachment fromJson(@NonNull JSONObject json) {
        JSONObject jDoc = json.optJSONObject("doc");
        Document doc = new Document(jDoc);

        return new PendingDocumentAttachment(doc);
    }

    @Override
    public final int getUploadId() {
        return uploadId;
    }

    @Override
    public final UploadTask createUploadTask(Context context) {
        // Uses the current account's user id at the time the task is built, not at the time the
        // attachment was made.
        DocumentUploadTask t = new DocumentUploadTask(localFilePath, AuthManager.getCurrent().getUid(), true);
        t.setUploadId(uploadId);
        return t;
    }

    @Override
    public final void setUploadId(int uploadId) {
        // Only stores the id; a task built earlier keeps the id it was given.
        this.uploadId = uploadId;
    }
}
