package com.renrero.next.attachments;

import android.content.Context;
import android.os.Parcelable;

import com.renrero.next.upload.UploadTask;

/**
 * An attachment still on the device: it makes the task that uploads it (to a result of type T),
 * known by its upload id.
 */
public interface UploadableAttachment<T extends Parcelable> {
    int getUploadId();

    void setUploadId(int uploadId);

    UploadTask<T> createUploadTask(Context context);
}
