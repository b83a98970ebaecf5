/*
 * Shows a yes/no confirmation before a video is deleted and keeps the dialog in a field, so
 * repeated show calls are ignored while it is held. The factory's dismiss callback clears the
 * field, and only after that can show open a new dialog.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import com.vk.core.extensions.isNotNull
import com.vk.im.ui.R

class VideoDeleteDialog(private val context: Context, private val host: DelayedPoster) {
    private var dialog: Dialog? = null

    fun dismiss() {
        dialog?.dismiss()
    }

    fun show(onPositiveClickListener: (() -> Unit)?) {
        if (dialog.isNotNull) return
        dialog = DialogFactory.createConfirmDialog(
                context = context,
                titleRes = R.string.vkim_video_delete_alert_title,
                messageRes = R.string.vkim_video_delete_alert_message,
                positiveRes = R.string.vkim_yes,
                negativeRes = R.string.vkim_no,
                positiveClick = { onPositiveClickListener?.invoke() },
                dismissClick = { clearDialog() }
        ).also { it.show() }
    }

    private fun clearDialog() {
        dialog = null
    }
}
