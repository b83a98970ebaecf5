package com.vk.im.ui.components.dialog_header.edit

/**
 * What the edit header tells its screen: its action was tapped
 */
interface DialogHeaderListener {
    fun onAction()
}
