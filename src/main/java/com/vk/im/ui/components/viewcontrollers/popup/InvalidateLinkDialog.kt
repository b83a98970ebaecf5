/*
 * Shows one confirmation dialog for invalidating a link and keeps a reference to it. Repeated show
 * calls do nothing while that reference is held, and dismiss uses it to close the dialog. The
 * factory's dismiss callback drops the reference, after which show can open a fresh dialog.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import android.support.annotation.UiThread
import com.vk.core.extensions.isNotNull
import com.vk.im.ui.R

@UiThread
class InvalidateLinkDialog(
        private val context: Context,
        private val host: DelayedPoster
) {
    private var dialog: Dialog? = null

    fun dismiss() {
        dialog?.dismiss()
    }

    fun show(onPositiveClickListener: (() -> Unit)?) {
        // A request made while a dialog is held is dropped together with its listener.
        if (dialog.isNotNull) return
        dialog = DialogFactory.createConfirmDialog(
                context = context,
                titleRes = R.string.vkim_dialogs_list_confirm_title,
                messageRes = R.string.vkim_chat_make_link_invalidate_confrm,
                positiveRes = R.string.vkim_chat_make_link_invalidate_confirm_ok,
                negativeRes = R.string.vkim_cancel,
                positiveClick = { onPositiveClickListener?.invoke() },
                dismissClick = { clearDialog() }
        ).also { it.show() }
    }

    private fun clearDialog() {
        dialog = null
    }
}
