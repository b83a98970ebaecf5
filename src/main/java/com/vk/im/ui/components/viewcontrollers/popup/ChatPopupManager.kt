/*
 * Shows and tracks the chat screen's popups: confirm prompts, list pickers for avatar actions and
 * do-not-disturb periods, and progress dialogs. Each popup kind has its own nullable Dialog field
 * that acts as a guard. A show call returns early while that field is set; otherwise it builds the
 * dialog through DialogFactory, shows it and stores it. The cancel or dismiss callback given to
 * the factory sets the field back to null. Most progress dialogs are posted to the DelayedPoster
 * under a per-kind tag, so their dismiss call must cancel that tag as well as close the dialog.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import android.support.annotation.StringRes
import android.support.annotation.UiThread
import com.vk.core.extensions.isNotNull
import com.vk.core.extensions.retainKeys
import com.vk.im.ui.R
import com.vk.im.ui.components.common.AvatarAction
import java.util.concurrent.TimeUnit

/**
 * The fields below are read and written without locking, both from the public calls and from the
 * dialog callbacks and queued actions, so every call is expected on the UI thread.
 */
@UiThread
class ChatPopupManager(private val context: Context, private val queue: DelayedPoster) {
    /**
     * Each field is non-null from the moment its dialog is stored until the callback passed to
     * DialogFactory clears it. While it is set, a second request for the same popup is ignored
     * rather than stacked.
     */
    private var actionsDialog: Dialog? = null
    private var removeAvatarDialog: Dialog? = null
    private var avatarProgressDialog: Dialog? = null
    private var changeProgressDialog: Dialog? = null
    private var inviteProgressDialog: Dialog? = null
    private var kickProgressDialog: Dialog? = null
    private var leaveProgressDialog: Dialog? = null
    private var returnProgressDialog: Dialog? = null
    private var dndDialog: Dialog? = null
    private var leaveChatDialog: Dialog? = null
    private var confirmDialog: Dialog? = null
    private var clearProgressDialog: Dialog? = null

    /**
     * The default text is the clear-history prompt. The field is cleared only by the cancel
     * listener, and tapping yes just runs onSubmit, which may be null.
     */
    fun showConfirm(textRes: Int = R.string.vkim_msg_header_clear_submit_desc, onSubmit: (() -> Unit)?) {
        if (confirmDialog.isNotNull()) return

        val dlg = DialogFactory.createConfirmDialog(
                context = context,
                title = null,
                titleRes = 0,
                text = null,
                textRes = textRes,
                positiveButtonText = null,
                positiveButtonTextRes = R.string.vkim_yes,
                negativeButtonText = null,
                negativeButtonTextRes = R.string.vkim_no,
                positiveButtonListener = { onSubmit?.invoke() },
                negativeButtonListener = null,
                neutralButtonListener = null,
                cancelListener = { clearConfirmDialog() }
        )
        dlg.show()
        confirmDialog = dlg
    }

    /**
     * Avatar progress text depends on the action: REMOVE gets the removal message and every other
     * action gets the change message.
     */
    fun showAvatarProgress(action: AvatarAction, onCancel: () -> Unit, delayed: Boolean) {
        if (avatarProgressDialog.isNotNull()) return

        val progressRes = when (action) {
            AvatarAction.REMOVE -> R.string.vkim_popup_avatar_remove_progress_desc
            else -> R.string.vkim_popup_avatar_change_progress_desc
        }
        // The dialog is built inside the Runnable, so avatarProgressDialog is set only when the
        // poster runs it, not when this method returns. This local name shadows the action
        // parameter, which is read only above.
        val action = Runnable {
            val dlg = DialogFactory.createProgressDialog(
                    context = context,
                    title = null,
                    titleRes = 0,
                    text = null,
                    textRes = progressRes,
                    cancelListener = onCancel,
                    dismissListener = { clearAvatarProgress() }
            )
            dlg.show()
            avatarProgressDialog = dlg
        }

        // The guard above sees only a dialog already shown, not one still queued. Cancelling the
        // tag first means that a repeated call replaces the pending show instead of adding a
        // second one. Whether the show waits is left to DelayedPoster through the delayed flag.
        queue.cancelPending(ChatPopupManager.avatarTag)
        queue.post(action, ChatPopupManager.avatarTag, delayed)
    }

    fun showAvatarActions(actions: List<AvatarAction>, onClick: ((AvatarAction) -> Unit)?) {
        // An empty list returns early, so no empty picker is ever shown.
        if (actionsDialog.isNotNull() || actions.isEmpty()) return

        // Определяем поддерживаемые действия и их расположение по дефолту
        val actionsWithRes = LinkedHashMap(ChatPopupManager.avatarActions)
        // The copy keeps the companion map untouched across calls, and the picker follows the
        // copy's iteration order.
        actionsWithRes.retainKeys(actions)

        // The key set cannot be indexed, so it is copied into a List. The list index handed to the
        // click listener then points at the same position as in labels, because both come from one
        // map.
        val keys = actionsWithRes.keys.toList() // mutable to immutable
        val values = actionsWithRes.values
        val labels = values.map { context.getString(it.labelResId) }

        // For example, if only gallery and remove remain, which = 1 picks keys[1], REMOVE.
        val clickListener = { which: Int ->
            val action = keys[which]
            action?.let { onClick?.invoke(it) }
        }
        val dlg = DialogFactory.createListDialog(
                context = context,
                title = null,
                titleRes = 0,
                items = labels,
                clickListener = clickListener,
                cancelListener = null,
                dismissListener = { clearActionsDialog() }
        )
        dlg.show()
        actionsDialog = dlg
    }

    /**
     * The title and the positive label are specific to avatar removal. onRemove is passed straight
     * through as the positive listener.
     */
    fun showRemoveAvatarConfirm(onRemove: () -> Unit) {
        if (removeAvatarDialog.isNotNull()) return

        val dlg = DialogFactory.createConfirmDialog(
                context = context,
                title = null,
                titleRes = R.string.vkim_confirm,
                text = null,
                textRes = R.string.vkim_popup_avatar_remove_submit_desc,
                positiveButtonText = null,
                positiveButtonTextRes = R.string.vkim_popup_avatar_remove_submit_yes,
                negativeButtonText = null,
                negativeButtonTextRes = R.string.vkim_no,
                positiveButtonListener = onRemove,
                negativeButtonListener = null,
                neutralButtonListener = null,
                cancelListener = { clearRemoveDialog() }
        )
        dlg.show()
        removeAvatarDialog = dlg
    }

    /**
     * The pending show is cancelled before dismissing, so a queued avatar dialog cannot pop up
     * after the caller asked for it to go away.
     */
    fun dismissAvatarProgress() {
        queue.cancelPending(avatarTag)
        avatarProgressDialog?.dismiss()
    }

    /**
     * This works like the avatar progress flow under changeTitleTag, but it defaults to delayed =
     * false and posts through postAction.
     */
    fun replaceChangeProgress(onCancel: () -> Unit, delayed: Boolean = false) {
        if (changeProgressDialog.isNotNull()) return

        val action = {
            val dlg = DialogFactory.createProgressDialog(
                    context = context,
                    title = null,
                    titleRes = 0,
                    text = null,
                    textRes = R.string.vkim_popup_title_change_progress_desc,
                    cancelListener = onCancel,
                    dismissListener = { clearChangeProgress() }
            )
            dlg.show()
            changeProgressDialog = dlg
        }

        queue.cancelPending(changeTitleTag)
        queue.postAction(action, changeTitleTag, delayed)
    }

    fun dismissChangeProgress() {
        queue.cancelPending(changeTitleTag)
        changeProgressDialog?.dismiss()
    }

    /**
     * Invite progress follows the queued pattern under inviteTag. A null onCancel is allowed, and
     * cancelling then does nothing beyond the dialog's own cancel.
     */
    fun showInviteToChat(onCancel: (() -> Unit)?, delayed: Boolean) {
        if (inviteProgressDialog.isNotNull()) return

        val progressRes = R.string.vkim_popup_invite_to_chat_progress_desc

        val action = {
            val dlg = DialogFactory.createProgressDialog(
                    context = context,
                    title = null,
                    titleRes = 0,
                    text = null,
                    textRes = progressRes,
                    cancelListener = { onCancel?.invoke() },
                    dismissListener = { clearInviteProgress() }
            )
            dlg.show()
            inviteProgressDialog = dlg
        }

        queue.cancelPending(inviteTag)
        queue.postAction(action, inviteTag, delayed)
    }

    fun dismissInviteProgress() {
        queue.cancelPending(inviteTag)
        inviteProgressDialog?.dismiss()
    }

    /**
     * Kick progress uses the same queued pattern under kickTag, with its own field so it cannot
     * block the invite dialog.
     */
    fun showKickFromChat(onCancel: (() -> Unit)?, delayed: Boolean) {
        if (kickProgressDialog.isNotNull()) return

        val progressRes = R.string.vkim_popup_kick_from_chat_progress_desc

        val action = {
            val dlg = DialogFactory.createProgressDialog(
                    context = context,
                    title = null,
                    titleRes = 0,
                    text = null,
                    textRes = progressRes,
                    cancelListener = { onCancel?.invoke() },
                    dismissListener = { clearKickProgress() }
            )
            dlg.show()
            kickProgressDialog = dlg
        }

        queue.cancelPending(kickTag)
        queue.postAction(action, kickTag, delayed)
    }

    fun dismissKickProgress() {
        queue.cancelPending(kickTag)
        kickProgressDialog?.dismiss()
    }

    fun showDndPeriods(onResult: ((periodMs: Long) -> Unit)?, onCancel: () -> Unit) {
        if (dndDialog.isNotNull()) return

        // Durations are in milliseconds: 1 hour is 3,600,000, 8 hours is 28,800,000, 1 day is
        // 86,400,000 and 7 days is 604,800,000. The last entry passes -1L with the forever label.
        val periods = listOf(
                ChatPopupManager.PopupTypes.DndPeriod(TimeUnit.HOURS.toMillis(1), R.string.vkim_popup_dialog_dnd_period_1hour),
                ChatPopupManager.PopupTypes.DndPeriod(TimeUnit.HOURS.toMillis(8), R.string.vkim_popup_dialog_dnd_period_8hour),
                ChatPopupManager.PopupTypes.DndPeriod(TimeUnit.DAYS.toMillis(1), R.string.vkim_popup_dialog_dnd_period_1day),
                ChatPopupManager.PopupTypes.DndPeriod(TimeUnit.DAYS.toMillis(7), R.string.vkim_popup_dialog_dnd_period_1week),
                ChatPopupManager.PopupTypes.DndPeriod(-1L, R.string.vkim_popup_dialog_dnd_period_forever)
        )
        // The titles are built in the same order as periods, so the picked row index reads its
        // duration straight from periods. For example, which = 2 gives 86,400,000.
        val titles = periods.map { context.getString(it.titleResId) }
        val listener = { which: Int ->
            val period = periods[which]
            onResult?.invoke(period.duration)
        }

        val dlg = DialogFactory.createListDialog(
                context = context,
                title = null,
                titleRes = R.string.vkim_popup_dialog_dnd_period_title,
                items = titles,
                clickListener = listener,
                cancelListener = onCancel,
                dismissListener = { clearDndDialog() }
        )
        dlg.show()
        dndDialog = dlg
    }

    /**
     * The chat flag picks the chat wording when true and the channel wording when false. The field
     * is cleared only through the cancel listener.
     */
    fun showLeaveChatConfirm(chat: Boolean, onResult: (() -> Unit)?) {
        if (leaveChatDialog.isNotNull()) return

        val descRes = if (chat) {
            R.string.vkim_msg_header_leave_chat_submit_desc
        } else {
            R.string.vkim_msg_header_leave_channel_submit_desc
        }
        val dlg = DialogFactory.createConfirmDialog(
                context = context,
                title = null,
                titleRes = 0,
                text = null,
                textRes = descRes,
                positiveButtonText = null,
                positiveButtonTextRes = R.string.vkim_yes,
                negativeButtonText = null,
                negativeButtonTextRes = R.string.vkim_no,
                positiveButtonListener = { onResult?.invoke() },
                negativeButtonListener = null,
                neutralButtonListener = null,
                cancelListener = { clearLeaveChatDialog() }
        )
        dlg.show()
        leaveChatDialog = dlg
    }

    /**
     * Unlike the other queued shows, the pending leave show is cancelled before the action is
     * built. The effect is the same: at most one queued leave show per tag.
     */
    fun queueLeaveProgress(chat: Boolean, onCancel: (() -> Unit)?, delayed: Boolean) {
        if (leaveProgressDialog.isNotNull()) return
        queue.cancelPending(leaveTag)
        val action = {
            val descRes = if (chat) {
                R.string.vkim_msg_header_leave_chat_progress_desc
            } else {
                R.string.vkim_msg_header_leave_channel_progress_desc
            }
            val dlg = DialogFactory.createProgressDialog(
                    context = context,
                    title = null,
                    titleRes = 0,
                    text = null,
                    textRes = descRes,
                    cancelListener = { onCancel?.invoke() },
                    dismissListener = { clearLeaveProgress() }
            )
            dlg.show()
            leaveProgressDialog = dlg
        }

        queue.postAction(action, leaveTag, delayed)
    }

    fun dismissLeaveProgress() {
        queue.cancelPending(leaveTag)
        leaveProgressDialog?.dismiss()
    }

    /**
     * Return progress mirrors the leave flow under returnTag, with chat versus channel wording
     * chosen inside the queued action.
     */
    fun queueReturnProgress(chat: Boolean, onCancel: (() -> Unit)?, delayed: Boolean) {
        if (returnProgressDialog.isNotNull()) return
        queue.cancelPending(returnTag)
        val action = {
            val descRes = if (chat) {
                R.string.vkim_msg_header_return_to_chat_progress_desc
            } else {
                R.string.vkim_msg_header_return_to_channel_progress_desc
            }

            val dlg = DialogFactory.createProgressDialog(
                    context = context,
                    title = null,
                    titleRes = 0,
                    text = null,
                    textRes = descRes,
                    cancelListener = { onCancel?.invoke() },
                    dismissListener = { clearReturnProgress() }
            )
            dlg.show()
            returnProgressDialog = dlg
        }

        queue.postAction(action, returnTag, delayed)
    }

    fun dismissReturnProgress() {
        queue.cancelPending(returnTag)
        returnProgressDialog?.dismiss()
    }

    /**
     * This dialog is shown immediately and never posted to the queue, so dismissClearProgress has
     * no tag to cancel.
     */
    fun showClearProgress(onCancel: () -> Unit) {
        if (clearProgressDialog.isNotNull()) return

        val dlg = DialogFactory.createProgressDialog(
                context = context,
                title = null,
                titleRes = 0,
                text = null,
                textRes = R.string.vkim_msg_header_clear_progress_desc,
                cancelListener = onCancel,
                dismissListener = { clearClearProgress() }
        )
        dlg.show()
        clearProgressDialog = dlg
    }

    fun dismissClearProgress() {
        clearProgressDialog?.dismiss()
    }

    /**
     * The dismiss* helpers also cancel queued shows for avatar, change, invite, kick, leave and
     * return progress, so none of these appear after this call.
     */
    fun dismissAll() {
        // Plain dialogs are dismissed directly, while each queued kind goes through its dismiss
        // helper.
        actionsDialog?.dismiss()
        removeAvatarDialog?.dismiss()
        dismissAvatarProgress()
        dismissChangeProgress()
        dismissInviteProgress()
        dismissKickProgress()
        dndDialog?.dismiss()
        leaveChatDialog?.dismiss()
        dismissLeaveProgress()
        dismissReturnProgress()
        confirmDialog?.dismiss()
        dismissClearProgress()
    }

    /**
     * The companion holds the shared, immutable configuration that every instance uses.
     */
    companion object PopupTypes {
        /**
         * The tags are bare objects that differ only by identity, so each popup kind's pending
         * show can be cancelled without touching the others.
         */
        private val avatarTag = Any()
        private val changeTitleTag = Any()
        private val inviteTag = Any()
        private val kickTag = Any()
        private val leaveTag = Any()
        private val returnTag = Any()

        /**
         * Insertion order here (gallery, camera, remove) sets the row order of the avatar picker,
         * because showAvatarActions copies this map and reads its keys and values in iteration
         * order.
         */
        private val avatarActions = linkedMapOf(
                AvatarAction.CHANGE_BY_GALLERY to ChatPopupManager.PopupTypes.AvatarActionRes(R.string.vkim_chat_settings_avatar_from_gallery),
                AvatarAction.CHANGE_BY_CAMERA to ChatPopupManager.PopupTypes.AvatarActionRes(R.string.vkim_chat_settings_avatar_from_camera),
                AvatarAction.REMOVE to ChatPopupManager.PopupTypes.AvatarActionRes(R.string.vkim_chat_settings_avatar_remove)
        )

        @Suppress("SpellCheckingInspection")
        private data class AvatarActionRes(@StringRes val labelResId: Int)

        @Suppress("SpellCheckingInspection")
        private data class DndPeriod(val duration: Long, @StringRes val titleResId: Int)
    }

    /**
     * Like the other clear* helpers below, this runs only as a cancel or dismiss callback.
     * Resetting the field is what lets the next show call for this popup go ahead.
     */
    private fun clearActionsDialog() {
        actionsDialog = null
    }

    private fun clearRemoveDialog() {
        removeAvatarDialog = null
    }

    private fun clearAvatarProgress() {
        avatarProgressDialog = null
    }

    private fun clearChangeProgress() {
        changeProgressDialog = null
    }

    private fun clearInviteProgress() {
        inviteProgressDialog = null
    }

    private fun clearKickProgress() {
        kickProgressDialog = null
    }

    private fun clearDndDialog() {
        dndDialog = null
    }

    private fun clearLeaveChatDialog() {
        leaveChatDialog = null
    }

    private fun clearLeaveProgress() {
        leaveProgressDialog = null
    }

    private fun clearReturnProgress() {
        returnProgressDialog = null
    }

    private fun clearConfirmDialog() {
        confirmDialog = null
    }

    private fun clearClearProgress() {
        clearProgressDialog = null
    }
}
