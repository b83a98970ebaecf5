package com.vk.im.ui.components.pinned_msg.state;

/**
 * What the pinned message screen asks of its host.
 */
public interface PinnedMsgCallback {

    void onClose();
}
