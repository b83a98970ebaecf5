package com.vk.im.ui.components.dialogs_list;

import com.vk.im.engine.models.MembersSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;

/**
 * What the dialogs list tells its host.
 */
public interface DialogsListListener {
    void onLoadingChanged(boolean loading);

    /**
     * A dialog was chosen (SelectionMode.CHOOSE).
     */
    void onDialogOpened(Dialog dialog, MembersSimpleInfo members);

    void onFilterChanged(DialogsFilter filter);

    void onDialogRemoved(Dialog dialog);

    void onCreateShortcut(Dialog dialog);

    void onLoadMoreStart();

    void onLoadMoreEnd();
}
