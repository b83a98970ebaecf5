/*
 * Shows confirmation and progress dialogs for attaching and detaching a pinned message, with one
 * field per dialog so a second copy is not created while one is tracked. Confirmation dialogs are
 * built and shown at once. Progress dialogs are posted through popupManager under a per-operation
 * key, so a pending show can be cancelled before it runs. Each field is set back to null by the
 * dismiss callback given to DialogFactory, which lets that dialog be shown again later.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import android.support.annotation.UiThread
import com.vk.core.extensions.isNotNull
import com.vk.im.ui.R

@UiThread
internal class PinnedMessageDialogs(
    private val context: Context,
    private val popupManager: DelayedPoster
) {

    /**
     * Each field holds the dialog currently shown for its step, or null; the guard at the top of
     * each show method depends on the dismiss callbacks clearing it.
     */
    private var attachSubmitDialog: Dialog? = null
    private var attachProgressDialog: Dialog? = null
    private var detachSubmitDialog: Dialog? = null
    private var detachProgressDialog: Dialog? = null

    fun showAttachSubmit(
        onSubmitAction: () -> Unit
    ) {
        if (attachSubmitDialog.isNotNull) return

        attachSubmitDialog = DialogFactory.createConfirmDialog(
            context,
            titleRes = R.string.vkim_popup_pinned_msg_attach_submit_title,
            messageRes = R.string.vkim_popup_pinned_msg_attach_submit_desc,
            positiveRes = R.string.vkim_popup_pinned_msg_attach_submit_yes,
            negativeRes = R.string.vkim_popup_pinned_msg_attach_submit_no,
            positiveClick = onSubmitAction,
            dismissClick = { clearAttachSubmit() }
        ).apply {
            show()
        }
    }

    fun dismissAttachProgress() {
        // Cancelling first drops a progress dialog that was posted but not yet shown, so
        // dismissing right after scheduling leaves nothing to appear later.
        popupManager.cancelPending(attachKey)
        attachProgressDialog?.dismiss()
    }

    fun showAttachProgressWithCancel(
        onCancelListener: () -> Unit,
        immediate: Boolean
    ) {
        // Only a dialog already on screen stops this. While a show is still pending the field is
        // null, so a repeat call cancels the pending action and posts a fresh one under the same
        // key.
        if (attachProgressDialog.isNotNull) return

        popupManager.cancelPending(attachKey)
        popupManager.postAction(
            { showAttachProgress(onCancelListener) },
            attachKey,
            immediate
        )
    }

    fun dismissDetachSubmit() {
        detachSubmitDialog?.dismiss()
    }

    fun showDetachSubmit(
        onSubmitAction: () -> Unit,
        onCancelAction: (() -> Unit)? = null
    ) {
        if (detachSubmitDialog.isNotNull) return

        // Both the negative button and cancelling the dialog run onCancelAction, so callers get
        // one callback for either way of backing out; it defaults to null.
        DialogFactory.createConfirmDialog(
            context,
            titleRes = R.string.vkim_popup_pinned_msg_detach_sumit_title,
            messageRes = R.string.vkim_popup_pinned_msg_detach_sumit_desc,
            positiveRes = R.string.vkim_popup_pinned_msg_detach_sumit_yes,
            negativeRes = R.string.vkim_popup_pinned_msg_detach_sumit_cancel,
            positiveClick = onSubmitAction,
            negativeClick = onCancelAction,
            cancelClick = onCancelAction,
            dismissClick = { clearDetachSubmit() }
        ).apply {
            show()
            detachSubmitDialog = this
        }
    }

    fun showDetachProgressWithCancel(
        onCancelListener: () -> Unit,
        immediate: Boolean
    ) {
        if (detachProgressDialog.isNotNull) return

        popupManager.cancelPending(detachKey)
        popupManager.postAction(
            { showDetachProgress(onCancelListener) },
            detachKey,
            immediate
        )
    }

    fun dismissDetachProgress() {
        popupManager.cancelPending(detachKey)
        detachProgressDialog?.dismiss()
    }

    /**
     * Attach submit is dismissed directly because it has no dismiss method of its own. The other
     * three go through their dismiss methods, so both pending progress shows are cancelled as
     * well.
     */
    fun dismissAll() {
        attachSubmitDialog?.dismiss()
        dismissAttachProgress()
        dismissDetachSubmit()
        dismissDetachProgress()
    }

    /**
     * Runs only from the action posted in showAttachProgressWithCancel; the field is set after
     * show() and cleared again by onDismiss.
     */
    private fun showAttachProgress(
        cancelAction: () -> Unit
    ) {
        DialogFactory.createProgressDialog(
            context,
            messageRes = R.string.vkim_popup_pinned_msg_attach_progress_desc,
            onCancel = cancelAction,
            onDismiss = { clearAttachProgress() }
        ).apply {
            show()
            attachProgressDialog = this
        }
    }

    private fun showDetachProgress(
        cancelAction: () -> Unit
    ) {
        DialogFactory.createProgressDialog(
            context,
            messageRes = R.string.vkim_popup_pinned_msg_detach_progress_desc,
            onCancel = cancelAction,
            onDismiss = { clearDetachProgress() }
        ).apply {
            show()
            detachProgressDialog = this
        }
    }

    private fun clearAttachSubmit() {
        attachSubmitDialog = null
    }

    private fun clearAttachProgress() {
        attachProgressDialog = null
    }

    private fun clearDetachSubmit() {
        detachSubmitDialog = null
    }

    private fun clearDetachProgress() {
        detachProgressDialog = null
    }

    private companion object {
        /**
         * Two fresh Any instances act as identity keys, so cancelling the pending attach action
         * never touches the pending detach action, and the reverse.
         */
        private val attachKey = Any()
        private val detachKey = Any()
    }
}
