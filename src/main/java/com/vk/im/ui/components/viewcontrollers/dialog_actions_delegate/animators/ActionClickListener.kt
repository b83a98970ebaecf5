package com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.animators

import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.views.dialog_actions.OnActionClickListener

/**
 * Hands the action picked in the list to the callback given to showActions.
 */
class ActionClickListener(private val onAction: (DialogAction) -> Unit) : OnActionClickListener {
    override fun onActionClick(action: DialogAction) {
        onAction(action)
    }
}
