/*
 * Callbacks that the dialogs list's view calls as the user taps, long-presses, changes the filter,
 * pages, confirms or cancels prompts, changes a dialog's settings and scrolls.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import com.vk.im.engine.models.MembersSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;

/**
 * What the user does in the dialogs list's view.
 */
public interface DialogsListListener {
    void onDialogClick(Dialog dialog, MembersSimpleInfo members);

    void onDialogLongClick(Dialog dialog);

    void onFilterChange();

    void onLoadMore(Object reason);

    void onClearConfirm(Dialog dialog);

    void onActionConfirmed(Dialog dialog, boolean withClear);

    void onReturn(Dialog dialog);

    void onNotificationsChange(Dialog dialog, boolean enabled);

    void onMsgsReceiveChange(Dialog dialog, boolean enabled);

    void onCreateShortcut(Dialog dialog);

    /**
     * The user dismissed the prompt whose confirmation arrives as onClearConfirm.
     */
    void onClearCancel();

    void onLeaveOrReturnCancel();

    void onScrollUp();

    void onScrollDown();
}
