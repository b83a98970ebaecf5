package com.vk.im.ui.components.viewcontrollers.popup

import android.content.Context
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import com.renrero.next.R

/**
 * The popups a screen shows, one of a kind at a time, so they can all be hidden together.
 */
class PopupManager(private val context: Context) {

    val confirmations = Confirmations()

    fun hideAll() {
        confirmations.hide()
    }

    inner class Confirmations {
        private var dialog: AlertDialog? = null

        /**
         * Asks to confirm what messageRes says; onConfirm runs only on the positive answer.
         */
        fun show(@StringRes messageRes: Int, onConfirm: () -> Unit) {
            hide()
            dialog = DialogFactory.createConfirmDialog(context,
                    titleRes = R.string.vkim_dialogs_list_confirm_title,
                    messageRes = messageRes,
                    positiveRes = android.R.string.ok,
                    negativeRes = android.R.string.cancel,
                    positiveClick = onConfirm).also { it.show() }
        }

        fun hide() {
            dialog?.dismiss()
            dialog = null
        }
    }
}
