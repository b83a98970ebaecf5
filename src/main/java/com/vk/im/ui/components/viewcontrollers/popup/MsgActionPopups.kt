/*
 * Builds and tracks the message-action popups: an action list, spam and delete confirmations, and
 * delete and spam progress dialogs. Each kind has its own nullable field that holds the dialog
 * until a dismiss callback resets it, so each show method can tell whether that kind is already
 * up. Most show methods return early when their field is set, but showDeleteSubmit replaces an
 * open dialog. dismissAll asks every held dialog to close, and their dismiss callbacks then clear
 * the fields.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import android.support.annotation.StringRes
import android.support.annotation.UiThread
import android.support.v7.app.AlertDialog
import com.vk.core.extensions.isNotNull
import com.vk.core.extensions.retainKeys
import com.vk.im.ui.R
import com.vk.im.ui.components.common.MsgAction

@UiThread
class MsgActionPopups(
        private val context: Context,
        private val host: DelayedPoster
) {
    private companion object {
        /**
         * This insertion-ordered map fixes which actions can appear in the list and their order,
         * whatever order the caller passes.
         */
        private val actionLabels = linkedMapOf(
                MsgAction.RETRY to ActionRes(R.string.vkim_msg_action_retry),
                MsgAction.REPLY to ActionRes(R.string.vkim_msg_action_reply),
                MsgAction.FORWARD to ActionRes(R.string.vkim_msg_action_forward),
                MsgAction.PIN to ActionRes(R.string.vkim_msg_action_pin),
                MsgAction.UNPIN to ActionRes(R.string.vkim_msg_action_unpin),
                MsgAction.COPY to ActionRes(R.string.vkim_msg_action_copy),
                MsgAction.EDIT to ActionRes(R.string.vkim_msg_action_edit),
                MsgAction.DELETE to ActionRes(R.string.vkim_msg_action_delete),
                MsgAction.SPAM to ActionRes(R.string.vkim_msg_action_spam)
        )

        data class ActionRes(@StringRes val labelResId: Int)
    }

    /**
     * Each field is set when its dialog is shown and set back to null only by that dialog's
     * dismiss callback. Null means that kind may be shown again.
     */
    private var deleteDialog: Dialog? = null
    private var deleteProgress: Dialog? = null
    private var spamSubmitDialog: Dialog? = null
    private var spamProgress: Dialog? = null
    private var actionsDialog: Dialog? = null

    fun dismissDeleteProgress() {
        deleteProgress?.dismiss()
    }

    fun dismissSpamProgress() {
        spamProgress?.dismiss()
    }

    private fun dismissDeleteSubmit() {
        deleteDialog?.dismiss()
    }

    fun dismissAll() {
        dismissDeleteSubmit()
        dismissDeleteProgress()
        spamSubmitDialog?.dismiss()
        dismissSpamProgress()
        actionsDialog?.dismiss()
    }

    fun showSpamSubmit(count: Int, onPositive: (() -> Unit)?) {
        // A second request made while the spam confirmation is up is dropped, along with its
        // onPositive.
        if (spamSubmitDialog.isNotNull) return
        // count both picks the plural form and fills the format argument, so 3 selects the plural
        // wording with 3 in it.
        val msg = context.resources.getQuantityString(
                R.plurals.vkim_popup_msg_spam_submit_desc,
                count,
                count)
        spamSubmitDialog = AlertDialog.Builder(context, R.style.VkIm_Dialog_Submit)
                .setTitle(R.string.vkim_popup_msg_spam_submit_title)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(R.string.vkim_popup_msg_spam_submit_yes) { _, _ -> onPositive?.invoke() }
                .setNegativeButton(R.string.vkim_popup_msg_spam_submit_cancel, null)
                .setOnDismissListener { clearSpamSubmit() }
                .create()
                .also {
                    it.setCanceledOnTouchOutside(true)
                    it.show()
                }
    }

    fun showDeleteSubmit(count: Int, isForAllAvailable: Boolean, isForAllChecked: Boolean, onConfirm: ((forAll: Boolean) -> Unit)?) {
        // This method replaces an open confirmation instead of ignoring the new request, so the
        // newest count and flags win.
        dismissDeleteSubmit()
        // For example, isForAllAvailable with count 1 gives question_single. Without the for-all
        // option, count 4 gives default_many.
        val titleResId = when {
            isForAllAvailable && count == 1 -> R.string.vkim_popup_msg_delete_submit_title_question_single
            isForAllAvailable -> R.string.vkim_popup_msg_delete_submit_title_question_many
            count == 1 -> R.string.vkim_popup_msg_delete_submit_title_default_single
            else -> R.string.vkim_popup_msg_delete_submit_title_default_many
        }
        // The positive button captures this value and the checkbox updates it. Without the for-all
        // option it stays false, whatever isForAllChecked says.
        var forAll = isForAllAvailable && isForAllChecked
        val builder = AlertDialog
                .Builder(context, R.style.VkIm_Dialog_Submit)
                .setTitle(titleResId)
                .setCancelable(true)
                .setPositiveButton(R.string.vkim_popup_msg_delete_submit_yes) { _, _ -> onConfirm?.invoke(forAll) }
                .setNegativeButton(R.string.vkim_popup_msg_delete_submit_cancel, null)
                .setOnDismissListener { d -> if (deleteDialog === d) clearDeleteDialog() }
        if (isForAllAvailable) {
            val items = arrayOf<CharSequence>(context.getString(R.string.vkim_popup_msg_delete_submit_checkbox_for_all))
            // The single checkbox starts in the isForAllChecked state. Toggling it only changes
            // forAll, and the positive button reads the value when it fires.
            builder.setMultiChoiceItems(items, booleanArrayOf(isForAllChecked), { _, _, checked -> forAll = checked })
        } else {
            builder.setMessage(context.resources.getQuantityString(R.plurals.vkim_popup_msg_delete_submit_desc, count, count))
        }
        deleteDialog = builder.create().also {
            it.setCanceledOnTouchOutside(true)
            it.show()
        }
    }

    fun showMsgActions(actions: List<MsgAction>, onSelectListener: ((action: MsgAction) -> Unit)?, onDismissListener: (() -> Unit)?) {
        // No list is shown when one is already up or when actions is empty, and in both cases
        // neither listener is called.
        if (actionsDialog.isNotNull || actions.isEmpty()) return

        // Keep only the given actions, in the order of actionLabels
        val content = actionLabels.toMutableMap()
        content.retainKeys(actions)
        // Keys and labels come from the same map, so position i in labels matches contentIds[i].
        // For example, actions [DELETE, REPLY] show Reply then Delete, and tapping index 0 reports
        // REPLY.
        val contentIds = content.keys.toList()

        val labels = content.values.map { context.getString(it.labelResId) }
        actionsDialog = DialogFactory.createListDialog(
                context = context,
                items = labels,
                onItemClick = { index -> onSelectListener?.invoke(contentIds[index]) },
                onDismiss = {
                    clearActionsDialog()
                    onDismissListener?.invoke()
                }
        ).also { it.show() }
    }

    fun showDeleteProgress(onCancel: () -> Unit) {
        if (deleteProgress.isNotNull) return
        deleteProgress = DialogFactory.createProgressDialog(
                context = context,
                messageRes = R.string.vkim_msg_delete_progress_many_desc,
                onCancel = onCancel,
                onDismiss = { clearDeleteProgress() }
        ).also { it.show() }
    }

    fun showSpamProgress(onCancel: () -> Unit) {
        if (spamProgress.isNotNull) return
        spamProgress = DialogFactory.createProgressDialog(
                context = context,
                messageRes = R.string.vkim_msg_header_spam_progress_desc,
                onCancel = onCancel,
                onDismiss = { clearSpamProgress() }
        ).also { it.show() }
    }

    private fun clearDeleteDialog() {
        deleteDialog = null
    }

    private fun clearDeleteProgress() {
        deleteProgress = null
    }

    private fun clearSpamSubmit() {
        spamSubmitDialog = null
    }

    private fun clearSpamProgress() {
        spamProgress = null
    }

    private fun clearActionsDialog() {
        actionsDialog = null
    }
}
