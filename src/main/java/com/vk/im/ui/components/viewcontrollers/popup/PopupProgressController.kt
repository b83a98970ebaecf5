/*
 * Shows two independent progress dialogs. Each one is posted through host under its own lock token
 * and stored in its own field once it appears. The post methods cancel any earlier pending show
 * for their token before posting again. The dismiss methods pass that same token to cancelPending
 * and also close a dialog that is already visible.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import android.support.annotation.UiThread
import com.vk.core.extensions.isNotNull
import com.vk.im.ui.R

@UiThread
class PopupProgressController(
        private val context: Context,
        private val host: DelayedPoster
) {
    private companion object {
        /**
         * These tokens live in the companion, so every instance shares the same two tokens.
         */
        private val hideLock = Any()
        private val cbLock = Any()
    }

    private var hideDialog: Dialog? = null
    private var cbDialog: Dialog? = null

    fun dismissHideProgress() {
        host.cancelPending(hideLock)
        hideDialog?.dismiss()
    }

    fun postHideProgress(onCancel: () -> Unit, delayed: Boolean) {
        // Only a dialog already shown blocks this call. A show that is still pending does not,
        // which is why the earlier post is cancelled next.
        if (hideDialog.isNotNull) return
        host.cancelPending(hideLock)
        host.post(Runnable { showHideProgress(onCancel) }, hideLock, delayed)
    }

    fun dismissCbProgress() {
        host.cancelPending(cbLock)
        cbDialog?.dismiss()
    }

    fun postCbProgress(onCancel: () -> Unit, delayed: Boolean) {
        if (cbDialog.isNotNull) return
        host.cancelPending(cbLock)
        host.post(Runnable { showCbProgress(onCancel) }, cbLock, delayed)
    }

    fun dismissAll() {
        dismissHideProgress()
        dismissCbProgress()
    }

    private fun showHideProgress(onCancel: () -> Unit) {
        hideDialog = DialogFactory.createProgressDialog(
                context = context,
                messageRes = R.string.vkim_popup_cnv_bar_hide_progress_desc,
                onCancel = onCancel,
                onDismiss = { clearHideDialog() }
        ).also { it.show() }
    }

    private fun clearHideDialog() {
        hideDialog = null
    }

    private fun showCbProgress(onCancel: () -> Unit) {
        cbDialog = DialogFactory.createProgressDialog(
                context = context,
                messageRes = R.string.vkim_popup_cnv_bar_cb_progress_desc,
                onCancel = onCancel,
                onDismiss = { clearCbDialog() }
        ).also { it.show() }
    }

    private fun clearCbDialog() {
        cbDialog = null
    }
}
