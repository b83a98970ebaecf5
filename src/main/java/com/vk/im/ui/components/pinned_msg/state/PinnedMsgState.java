package com.vk.im.ui.components.pinned_msg.state;

import android.support.annotation.UiThread;

/**
 * State of pinned message
 */
@UiThread
public final class PinnedMsgState {
    private int position;

    private boolean ready;

    public final void setPosition(int position) {
        this.position = position;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final boolean isReady() {
        return ready;
    }
}
