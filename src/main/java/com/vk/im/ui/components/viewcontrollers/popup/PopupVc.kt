package com.vk.im.ui.components.viewcontrollers.popup

import android.content.Context

/**
 * A screen's popups: the chat's dialogs, shown one of a kind at a time.
 */
class PopupVc(context: Context) {

    val dialogs = ChatPopupManager(context, DelayedPoster())

    fun dismiss() {
        dialogs.dismissAll()
    }
}
