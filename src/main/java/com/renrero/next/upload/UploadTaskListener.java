package com.renrero.next.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vk.core.util.AppContextHolder;
import com.vk.dto.common.Attachment;

/**
 * Tells one upload's end, by its upload id, to a listener: the done broadcast with the uploaded attachment, or the
 * failed one. It hears them between register() and unregister(), and unregisters itself once told.
 */
public final class UploadTaskListener extends BroadcastReceiver {

    public interface UploadResultListener {
        void onUploadDone(int uploadId, Attachment attachment);

        /** The failed broadcast carries no attachment: it is null. */
        void onUploadFailed(Attachment attachment);
    }

    private final int uploadId;
    private final UploadResultListener listener;

    public UploadTaskListener(int uploadId, UploadResultListener listener) {
        this.uploadId = uploadId;
        this.listener = listener;
    }

    public void register() {
        IntentFilter filter = new IntentFilter("com.vkontakte.android.UPLOAD_DONE");
        filter.addAction("com.vkontakte.android.UPLOAD_FAILED");
        AppContextHolder.context.registerReceiver(this, filter, "com.renrero.next.permission.ACCESS_DATA", null);
    }

    public void unregister() {
        try {
            AppContextHolder.context.unregisterReceiver(this);
        } catch (IllegalArgumentException notRegistered) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("id", 0) != uploadId) return;
        unregister();
        if ("com.vkontakte.android.UPLOAD_DONE".equals(intent.getAction())) {
            listener.onUploadDone(uploadId, intent.getParcelableExtra("result"));
        } else {
            listener.onUploadFailed(null);
        }
    }
}
