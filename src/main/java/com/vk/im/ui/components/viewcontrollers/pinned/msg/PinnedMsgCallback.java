package com.vk.im.ui.components.viewcontrollers.pinned.msg;

import com.vk.im.engine.models.messages.PinnedMsg;

/**
 * What the pinned message bar asks of its screen.
 */
public interface PinnedMsgCallback {
    void onMsgClick(int msgVkId);

    void onPinnedMsgClick(int msgLocalId, PinnedMsg pinnedMsg);
}
