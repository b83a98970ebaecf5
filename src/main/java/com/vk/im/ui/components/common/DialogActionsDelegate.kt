package com.vk.im.ui.components.common

/**
 * Shows a dialog's actions (inline under the header or as a popup) and reports the one picked.
 */
interface DialogActionsDelegate {

    val isShown: Boolean

    fun showActions(actions: List<@JvmWildcard DialogAction>, onAction: (DialogAction) -> Unit)

    fun hide(animated: Boolean)
}
