/*
 * Runs after a comment is posted. It hides the soft keyboard from the focused view's window,
 * clears that focus and hides the fragment's input panel. Unless the fragment is refreshing, it
 * then schedules ScrollToCommentRunnable 200 ms later.
 */
package com.renrero.next.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class CommentPostedRunnable implements Runnable {
    final CommentPostedCallback parent;

    CommentPostedRunnable(final CommentPostedCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        final Activity activity = this.parent.fragment.getActivity();
        Object systemService = null;
        // A fragment with no activity leaves the service null, so the keyboard steps are skipped,
        // but the panel is still hidden.
        if (activity != null) {
            systemService = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        } else {
            systemService = null;
        }
        if (systemService instanceof InputMethodManager) {
            final View currentFocus = activity.getCurrentFocus();
            IBinder windowToken = null;
            if (currentFocus != null) {
                windowToken = currentFocus.getWindowToken();
            }
            // HIDE_NOT_ALWAYS keeps the keyboard open if it was shown with SHOW_FORCED.
            if (windowToken != null) {
                ((InputMethodManager) systemService).hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
        }
        this.parent.fragment.hideInputPanel();
        // While refreshing, the list is being reloaded, so no delayed step is queued.
        if (!this.parent.fragment.refreshing) {
            this.parent.fragment.recyclerView.postDelayed(new ScrollToCommentRunnable(this), 200L);
        }
    }
}
