package com.vk.im.ui.components.viewcontrollers.dialog_header.edit

/**
 * Told of a tap on the edit header's action
 */
interface DialogHeaderViewControllerListener {
    fun onAction()
}
