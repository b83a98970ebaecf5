/*
 * Listener for the input bar's post menu, created by PostViewFragment with the owner id negated.
 * Reset clears the fragment's input, and a row change sets the bar's maximum lines. Share builds a
 * sharing request and starts it at once, or after a delay when the debug flag is on.
 */
package com.renrero.next.fragments;

import android.view.View;

import com.vk.analytics.eventtracking.VkTracker;
import com.vk.core.util.InputUtils;
import com.vk.core.keyboard.DebugFlags;
import com.vk.sharing.SharingBuilder;
import com.renrero.next.ui.input.InputBar;

final class PostMenuHandler implements InputBar.PostMenuListener {
    final PostViewFragment fragment;
    final int ownerId;
    final boolean skipTargets;
    final View anchorView;

    PostMenuHandler(final PostViewFragment fragment, final int ownerId, final boolean skipTargets, final View anchorView) {
        this.fragment = fragment;
        this.ownerId = ownerId;
        this.skipTargets = skipTargets;
        this.anchorView = anchorView;
    }

    @Override
    public final void onReset() {
        this.fragment.clearInput();
    }

    @Override
    public final void onInputRowsChanged(final int maxLines) {
        this.fragment.inputView.setMaxLines(maxLines);
    }

    @Override
    public final void onShare() {
        // Negating ownerId again restores the caller's sign: an owner of -15 is stored as 15 and
        // sent as -15. Type 1 and the fragment's group id go along.
        final SharingBuilder.SharingRequest request = new SharingBuilder.SharingRequest(this.fragment.getActivity()).setType(1).setOwnerId(-this.ownerId).setGroupId(this.fragment.ownerGroupId);
        if (this.skipTargets) {
            request.setSkipTargets();
        }
        // With the debug flag on, the keyboard is hidden first and DelayedShareRunnable starts the
        // share 300 ms later through the anchor view.
        if (DebugFlags.INSTANCE.isEnabled()) {
            InputUtils.hideKeyboard(this.fragment.getContext());
            this.anchorView.postDelayed(new DelayedShareRunnable(this, request), 300L);
            return;
        }
        // Starts the request for a result with code 4331; any exception is logged to the tracker
        // instead of being thrown.
        try {
            request.startForResult(this.fragment, 4331);
        } catch (Exception ex) {
            VkTracker.INSTANCE.logException(ex);
        }
    }
}
