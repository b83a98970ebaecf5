package com.vk.im.ui.components.viewcontrollers.dialog_pinned_msg;

/**
 * What the chat's pinned message bar tells of its taps
 */
public interface PinnedMsgCallbacks {
    void onPinnedMsgClick();

    void onShowPinnedMsg(boolean showPinnedFromStart);

    void onHideClick();

    void onUnpinClick();

    void onRetryClick();
}
