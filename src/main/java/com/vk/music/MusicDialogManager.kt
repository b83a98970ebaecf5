/*
 * Shows at most one music dialog at a time over the current activity and forgets it once it is
 * dismissed.
 */
package com.vk.music

import com.vk.common.CurrentActivityHolder

object MusicDialogManager {

    private var dialog: MusicDialog? = null

    @JvmStatic
    fun show(content: MusicDialogContent) {
        val activity = CurrentActivityHolder.getCurrentActivity() ?: return
        dialog?.let {
            // A dialog already on screen wins; the new content is dropped.
            if (it.isShowing) {
                return
            }
        }
        val dialog = MusicDialog(activity, content, content.getThemeId())
        dialog.setOnDismissListener {
            this.dialog = null
        }
        dialog.show()
        this.dialog = dialog
    }

    fun dismiss() {
        dialog?.apply {
            if (isShowing) {
                // Calls the dialog's own dismiss, because the apply receiver is the nearest one.
                dismiss()
            }
            dialog = null
        }
    }

    @JvmStatic
    fun dismissContent() {
        dialog?.content?.dismiss()
    }
}
