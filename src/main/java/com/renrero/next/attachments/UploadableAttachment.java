package com.renrero.next.attachments;

import android.content.Context;

import com.renrero.next.upload.UploadTask;

/**
 * An attachment still on the device: it makes the task that uploads it, known by its upload id.
 */
public interface UploadableAttachment {
    int getUploadId();

    void setUploadId(int uploadId);

    UploadTask createUploadTask(Context context);
}
