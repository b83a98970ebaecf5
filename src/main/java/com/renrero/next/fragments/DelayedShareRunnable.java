/*
 * Starts the sharing request from the menu handler's fragment with request code 4331, so the
 * result comes back to that fragment.
 */
package com.renrero.next.fragments;

import com.vk.analytics.eventtracking.VkTracker;
import com.vk.sharing.SharingBuilder;

final class DelayedShareRunnable implements Runnable {
    final SharingBuilder.SharingRequest request;
    final PostMenuHandler parent;

    DelayedShareRunnable(final PostMenuHandler parent, final SharingBuilder.SharingRequest request) {
        this.parent = parent;
        this.request = request;
    }

    @Override
    public final void run() {
        // Any exception from starting the request is logged to the tracker instead of escaping
        // from this Runnable.
        try {
            this.request.startForResult(this.parent.fragment, 4331);
        } catch (Exception ex) {
            VkTracker.INSTANCE.logException(ex);
        }
    }
}
