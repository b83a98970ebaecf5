/*
 * Turns the pinned-message view callbacks into calls on a PinnedMsgController, one controller call
 * per callback. The adapter keeps no state besides that controller, so what each action actually
 * does is decided there.
 */
package com.vk.im.ui.components.dialog_pinned_msg;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.vk.im.ui.components.viewcontrollers.dialog_pinned_msg.PinnedMsgCallbacks;
import com.vk.im.ui.components.viewcontrollers.pinned.msg.PinnedMsgController;

@UiThread
public final class PinnedMsgCallbackAdapter implements PinnedMsgCallbacks {
    @NonNull
    private final PinnedMsgController pinnedMsgVcComponent;

    public PinnedMsgCallbackAdapter(@NonNull PinnedMsgController pinnedMsgVcComponent) {
        this.pinnedMsgVcComponent = pinnedMsgVcComponent;
    }

    @Override
    public final void onPinnedMsgClick() {
        pinnedMsgVcComponent.openPinnedMsg();
    }

    @Override
    public final void onShowPinnedMsg(boolean showPinnedFromStart) {
        // The start flag is passed through unchanged; this adapter gives it no meaning of its own.
        pinnedMsgVcComponent.showPinnedMsg(showPinnedFromStart);
    }

    @Override
    public final void onHideClick() {
        pinnedMsgVcComponent.hidePinnedMsg();
    }

    @Override
    public final void onUnpinClick() {
        pinnedMsgVcComponent.unpinMsg();
    }

    @Override
    public final void onRetryClick() {
        // A retry maps to reloadPinnedMsg rather than to a separate retry path on the controller.
        pinnedMsgVcComponent.reloadPinnedMsg();
    }
}
