/*
 * Ends the progress dialog of an attachment upload started from the post screen. On success the
 * attachment goes to the fragment; on failure an error toast is shown.
 */
package com.renrero.next.fragments;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.vk.dto.common.Attachment;
import com.renrero.next.R;
import com.renrero.next.ViewUtils;
import com.renrero.next.upload.UploadTaskListener;

final class CommentUploadListener implements UploadTaskListener.UploadResultListener {
    final PostViewFragment fragment;
    final ProgressDialog dialog;

    CommentUploadListener(final PostViewFragment fragment, final ProgressDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onUploadDone(final int uploadId, final Attachment attachment) {
        // The cancel listener is cleared first, so it can no longer run once the upload has
        // finished.
        this.dialog.setOnCancelListener(null);
        ViewUtils.dismissDialog(this.dialog);
        PostViewFragment.onAttachmentUploaded(this.fragment, attachment);
    }

    @Override
    public final void onUploadFailed(final Attachment attachment) {
        this.dialog.setOnCancelListener(null);
        ViewUtils.dismissDialog(this.dialog);
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.fragment.getActivity(), R.string.error, 0).show();
    }
}
