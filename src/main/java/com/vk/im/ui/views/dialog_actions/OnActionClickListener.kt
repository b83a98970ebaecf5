package com.vk.im.ui.views.dialog_actions

import com.vk.im.ui.components.common.DialogAction

/**
 * Receives the action picked in a DialogActionsListView.
 */
interface OnActionClickListener {
    fun onActionClick(action: DialogAction)
}
