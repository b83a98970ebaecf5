package com.vk.im.ui.components.dialogs_list.vc_impl;

import com.vk.im.engine.models.dialogs.DialogsFilter;

/**
 * The dialogs list's rows report their clicks through this.
 */
interface DialogsListEvents {
    void onDialogClick(Long dialogId);

    void onChangeFilter(DialogsFilter filter);

    void onDialogLongClick(Long dialogId);
}
