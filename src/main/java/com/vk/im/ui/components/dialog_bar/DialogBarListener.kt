package com.vk.im.ui.components.dialog_bar

import com.vk.im.engine.models.dialogs.ConversationBar

/**
 * Told by [DialogBarPresenter] of the dialog's bar as it loads and changes (null: the dialog has none)
 */
interface DialogBarListener {
    fun notifyLoadingStarted()

    fun notifyBarLoaded(bar: ConversationBar?)

    fun notifyBarChanged(bar: ConversationBar?)

    fun notifyTitleChanged(title: String?)
}
