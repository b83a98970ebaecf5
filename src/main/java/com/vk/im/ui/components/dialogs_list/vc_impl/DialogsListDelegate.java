/*
 * Forwards row events from the list adapter to the view controller. Clicks and long clicks pass
 * the dialog id through unchanged. A filter change coming from the list is tagged with the
 * LIST_UNREAD_WITH_ITEMS source before it reaches onFilterChanged.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.ui.components.dialogs_list.ChangeFilterSource;

final class DialogsListDelegate implements DialogsListEvents {
    private final DialogsListViewController viewController;

    public DialogsListDelegate(DialogsListViewController viewController) {
        this.viewController = viewController;
    }

    @Override
    public final void onDialogClick(Long aLong) {
        viewController.onDialogClick(aLong);
    }

    @Override
    public final void onChangeFilter(DialogsFilter filter) {
        viewController.onFilterChanged(filter, ChangeFilterSource.LIST_UNREAD_WITH_ITEMS);
    }

    @Override
    public final void onDialogLongClick(Long aLong) {
        viewController.onDialogLongClick(aLong);
    }
}
