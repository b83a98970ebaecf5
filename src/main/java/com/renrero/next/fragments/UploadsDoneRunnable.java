package com.renrero.next.fragments;

import android.app.ProgressDialog;

import com.renrero.next.ViewUtils;

/**
 * Runs when an upload finishes: closes the progress dialog, then hands control back to the
 * fragment.
 */
final class UploadsDoneRunnable implements Runnable {
    final PostViewFragment fragment;
    final ProgressDialog dialog;

    UploadsDoneRunnable(final PostViewFragment fragment, final ProgressDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        ViewUtils.dismissDialog(this.dialog);
        PostViewFragment.onUploadFinished(this.fragment);
    }
}
