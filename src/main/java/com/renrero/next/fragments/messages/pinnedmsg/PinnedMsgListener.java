/*
 * Pinned-message callback that closes its host PinnedMsgFragment when the component reports
 * onClose; the annotation marks it for use on the UI thread.
 */
package com.renrero.next.fragments.messages.pinnedmsg;

import android.support.annotation.UiThread;

import com.vk.im.ui.components.pinned_msg.state.PinnedMsgCallback;

@UiThread
public final class PinnedMsgListener implements PinnedMsgCallback {

    private final PinnedMsgFragment host;

    public PinnedMsgListener(final PinnedMsgFragment host) {
        this.host = host;
    }

    @Override
    public final void onClose() {
        final PinnedMsgFragment host = this.host;
        // Skips finish while the fragment is already finishing, so repeated close events finish it
        // only once.
        if (!host.isFinishing()) {
            host.finish();
        }
    }
}
