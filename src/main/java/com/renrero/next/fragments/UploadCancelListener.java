package com.renrero.next.fragments;

import android.content.DialogInterface;

import com.renrero.next.upload.UploadManager;
import com.renrero.next.upload.UploadTask;
import com.renrero.next.upload.UploadTaskListener;

/**
 * Cancelling the progress dialog stops the upload.
 */
final class UploadCancelListener implements DialogInterface.OnCancelListener {
    final PostViewFragment fragment;
    final UploadTask task;
    final UploadTaskListener listener;

    UploadCancelListener(final PostViewFragment fragment, final UploadTask task, final UploadTaskListener listener) {
        this.fragment = fragment;
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // The upload manager cancels it by id first, and only then is the listener told to stop.
        UploadManager.getInstance().cancel(this.task.getUploadId());
        this.listener.unregister();
    }
}
