/*
 * Reports whether the dialog list or a chat screen is showing by reading static visibility fields
 * of DialogsFragment and ChatFragment.
 */
package com.renrero.next.im;

import com.vk.im.ui.chat.ChatFragment;
import com.renrero.next.fragments.messages.dialogs.DialogsFragment;

public final class DialogVisibility {

    public final static DialogVisibility instance = new DialogVisibility();

    private DialogVisibility() {
    }

    public static boolean isAnyDialogVisible() {
        return DialogsFragment.visible || ChatFragment.visiblePeerId != 0;
    }

    public static final boolean isDialogVisible(final int peerId) {
        // True for every peer while the dialog list is visible; isAnyDialogVisible treats a
        // visiblePeerId of 0 as no chat open.
        return DialogsFragment.visible || ChatFragment.visiblePeerId == peerId;
    }
}
