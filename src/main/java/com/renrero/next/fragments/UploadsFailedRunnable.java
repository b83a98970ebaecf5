package com.renrero.next.fragments;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.renrero.next.R;
import com.renrero.next.ViewUtils;

/**
 * Runs when an upload fails: closes the progress dialog and shows a short generic error toast.
 */
final class UploadsFailedRunnable implements Runnable {
    final PostViewFragment fragment;
    final ProgressDialog dialog;

    UploadsFailedRunnable(final PostViewFragment fragment, final ProgressDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        ViewUtils.dismissDialog(this.dialog);
        Toast.makeText(this.fragment.getActivity(), R.string.error, 0).show();
    }
}
