/*
 * Drives the message input bar of one chat. It maps the dialog's write permission to one of six
 * states and shows either the editable write bar or a disabled stub. It also runs the sticker and
 * bot-keyboard popups, drafts, editing and sending. The host must call onViewCreated first: it
 * inflates the bar and binds the lateinit views that onDialogChanged, onResume, applyArgs and the
 * other callbacks use. Dialog, edited message and mentioned users are shared fields read by
 * updateState and canShowBotKeyboard, so changes to the dialog or mentions are followed by
 * updateState. Drafts are saved on pause in NORMAL state, before editing starts and when the peer
 * changes. Editing state survives recreation through onSaveInstanceState and
 * onRestoreInstanceState.
 */
package com.renrero.next.fragments.messages.chat.draft

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.SystemClock
import android.support.annotation.UiThread
import android.support.v4.util.ArraySet
import android.text.Editable
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.vk.analytics.eventtracking.VkTracker
import com.vk.common.view.chat.WriteBarDisabled
import com.vk.core.extensions.setLockedClickHandler
import com.vk.core.network.ServerTimeDiff
import com.vk.core.util.ContextUtils
import com.vk.core.util.InputUtils
import com.vk.core.keyboard.KeyboardHeightProvider
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.NewsfeedEntryInfo
import com.vk.dto.stickers.StickerItem
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.WritePermission
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.utils.collection.IntSet
import com.vk.im.engine.utils.collection.toIntCollection
import com.vk.im.ui.bridges.ImRequestCodes
import com.vk.im.ui.components.bot_keyboard.BotKeyboardComponent
import com.vk.im.ui.components.bot_keyboard.BotKeyboardMeasurer
import com.vk.im.ui.components.dialogs_list.formatters.BodyFormatter
import com.vk.im.ui.components.viewcontrollers.attaches.AttachesController
import com.vk.im.ui.components.viewcontrollers.attaches.RenderViewController
import com.vk.im.ui.forward.UiProvider
import com.vk.navigation.NavigationSource
import com.vk.navigation.NavigatorKeys
import com.vk.stickers.StickersView
import com.vk.stickers.popup.KeyboardPopupController
import com.vk.dto.newsfeed.entries.NewsEntry
import com.renrero.next.R
import com.renrero.next.attachments.FwdMessagesAttachment
import com.renrero.next.attachments.GraffitiAttachment
import com.renrero.next.attachments.MarketAttachment
import com.renrero.next.attachments.PendingAudioMessageAttachment
import com.renrero.next.attachments.PendingGraffitiAttachment
import com.renrero.next.attachments.PendingPhotoAttachment
import com.renrero.next.attachments.PendingStoryAttachment
import com.renrero.next.attachments.StickerAttachment
import com.renrero.next.auth.AuthManager
import com.renrero.next.im.AttachToAttachmentConverter
import com.renrero.next.im.AttachmentToAttachConverter
import com.renrero.next.media.audio.AudioMessageUtils
import com.renrero.next.stickers.StickersMod
import com.renrero.next.ui.WriteBar

/**
 * Meant for the main thread: views are touched directly and the handler posts to the main looper.
 */
@UiThread
class MsgSendVc(
        private val imEngine: ImEngine,
        private val componentProvider: UiProvider,
        private val router: NavigationSource,
        private val peerId: Int
) : RenderViewController {

    /**
     * The activity is resolved once at construction; if the router's context yields no activity,
     * the !! throws and the controller cannot be built.
     */
    private val activity = ContextUtils.findActivity(router.getContext())!!

    companion object {
        /**
         * Tags the delayed bot-keyboard show posted by onDialogChanged, so showBotKeyboard can
         * cancel a pending one with removeCallbacksAndMessages before showing directly.
         */
        private val CALLBACK_TOKEN = Any()

        /**
         * Ключи для бандла из которого будет восстанавливаться состояние диалога
         */
        const val KEY_FWD_MESSAGES = "fwd_messages"
        /**
         * KEY_DIALOG and KEY_USERS are written on every save; onRestoreInstanceState treats a
         * missing KEY_DIALOG as no saved state at all.
         */
        const val KEY_DIALOG = "dialog"
        const val KEY_USERS = "users"
        /**
         * This and the following keys are written only in EDITING state. This key holds the edited
         * MsgFromUser itself, and its presence on restore decides whether editing resumes.
         */
        const val KEY_EDIT_MSG_ID = "edit_msg_id"
        const val KEY_BODY = "body"
        /**
         * KEY_ATTACHMENTS and KEY_ATTACHMENTS_IDS are parallel lists: on restore, the id at index
         * i is put back on the attachment at index i.
         */
        const val KEY_ATTACHMENTS = "attachments"
        const val KEY_ATTACHMENTS_IDS = "attachments_ids"
        const val KEY_MENTIONS = "mentions"
    }

    /**
     * updateState lets NORMAL and LEFT write. EDITING shows the bar in edit mode with the extra
     * features off. KICKED, CHANNEL and DISABLED replace the bar with the disabled stub.
     */
    private enum class State {
        NORMAL, EDITING, KICKED, LEFT, CHANNEL, DISABLED
    }

    /**
     * Null until onDialogChanged or a restore sets it. While null, updateState checks
     * money-transfer availability for the peer and uses PeerType.UNKNOWN.
     */
    private var dialog: Dialog? = null
    /**
     * A non-null value makes onDialogChanged pick EDITING for an enabled dialog, and sendMessage
     * submits its localId as the edit target.
     */
    private var editMsg: MsgFromUser? = null
    /**
     * Replaced whole by setMentionedUser and setMentionedUsers; shown as mention suggestions only
     * while writing is allowed.
     */
    private var mentionedUserIds: Set<Int> = LinkedHashSet()

    private var state = State.NORMAL
    private val popupCallbacks = PopupCallbacks()
    /**
     * Runs the delayed popup hides and the delayed bot-keyboard show; onDestroy drops every
     * pending callback.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val audioMsgPlayer = componentProvider.audioMsgPlayer()
    /**
     * Keyed by peer id; applyArgs re-keys it with setDialogId when the peer changes.
     */
    private val draftManager = DraftStore(peerId, activity.applicationContext)
    private val botKeyboardView = BotKeyboardComponent(imEngine, activity, peerId)

    private val accentColor = activity.resources.getColor(R.color.accent_blue)
    private val grayColor = activity.resources.getColor(R.color.light_blue_gray)

    /**
     * These views and callback are assigned in onViewCreated; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var writeBar: WriteBar
    private lateinit var rootView: View
    private lateinit var writeBarDisabled: WriteBarDisabled
    private lateinit var sendButton: View
    private lateinit var stickersView: StickersView
    private lateinit var editInput: EditText
    private lateinit var callback: AttachesController
    /**
     * Both popups are created lazily and cached; null means not yet created, so hide calls go
     * through safe calls.
     */
    private var stickersPopup: KeyboardPopupController? = null
    private var botKeyboardPopup: KeyboardPopupController? = null
    /**
     * True only while restoreDraft runs. Re-added sticker-like attachments are then not sent at
     * once, and text changes do not report typing.
     */
    private var isRestoringDraft: Boolean = false

    /**
     * Меняем поведение в зависимости от состояния чата
     */
    private fun updateState(newState: State) {
        // Stored before the flags are computed because canShowBotKeyboard reads state.
        state = newState

        // Стейт позволяет отправлять сообщения?
        val canWrite = (newState == State.NORMAL || newState == State.LEFT)
        // With no dialog, the null peerType differs from GROUP, so stories are allowed.
        val storiesAllowed = dialog?.peerType != PeerType.GROUP // нет историй для группы
        // The dialog's own flags win; the money-transfer availability check is used only while
        // dialog is null.
        val moneySendAllowed = dialog?.canSendMoney() ?: componentProvider.moneyTransfer().isAvailable(peerId) // кошельки
        val moneyRequestAllowed = dialog?.canRequestMoney() ?: componentProvider.moneyTransfer().isAvailable(peerId)
        val hasMentions = mentionedUserIds.isNotEmpty()
        val botKeyboardAllowed = canShowBotKeyboard() // кнопка клавиатуры ботов
        val pollAllowed = dialog?.peerType == PeerType.CHAT // опросы
        // Each feature is also gated by canWrite. For example, LEFT with a GROUP dialog gets
        // stickers and graffiti but not stories or polls, while EDITING gets none of them.
        writeBar.setStickersSuggestEnabled(canWrite)
        writeBar.showMentionUsers(mentionedUserIds, canWrite && hasMentions)
        writeBar.setMoneySendAllowed(canWrite && moneySendAllowed)
        writeBar.setMoneyRequestAllowed(canWrite && moneyRequestAllowed)
        writeBar.setGraffitiAllowed(canWrite)
        writeBar.setAudioMsgRecordingAllowed(canWrite)
        writeBar.setStoriesAllowed(canWrite && storiesAllowed)
        writeBar.setBotKeyboardAllowed(canWrite && botKeyboardAllowed)
        writeBar.setPollAllowed(canWrite && pollAllowed)
        writeBar.peerType = dialog?.peerType ?: PeerType.UNKNOWN
        stickersView.setStickersEnabled(canWrite)
        when (newState) {
            State.DISABLED, State.KICKED, State.CHANNEL -> { // заглушка строки ввода
                // Pending attachments are dropped whenever the bar is replaced by the stub.
                writeBar.clearAttachments()
                writeBar.visibility = View.GONE
                writeBarDisabled.visibility = View.VISIBLE
                // Channels get a label and icon. If left, the add icon is shown and a click joins.
                // Otherwise a negative notificationsDisabledUntil picks the volume icon, any other
                // value (0 without a dialog) the mute icon, and a click goes to notifications.
                if (newState == State.CHANNEL) {
                    val settings = dialog?.chatSettings
                    val isLeft = settings?.isLeft == true
                    val iconRes = when {
                        isLeft -> R.drawable.ic_add_24
                        (dialog?.notificationsDisabledUntil ?: 0L) < 0L -> R.drawable.ic_volume_24
                        else -> R.drawable.ic_mute_24
                    }
                    writeBarDisabled.bind(getDisabledReasonText(), iconRes)
                    // isLeft is captured when the handler is bound, so a later change in chat
                    // settings needs another updateState to rebind the click action.
                    writeBarDisabled.setLockedClickHandler {
                        if (isLeft) callback.onJoinClick() else callback.onNotificationsClick()
                    }
                } else {
                    // Non-channel stubs show text only; clearing the listener removes a click
                    // action left by an earlier CHANNEL bind.
                    writeBarDisabled.bind(getDisabledReasonText())
                    writeBarDisabled.setOnClickListener(null)
                }
                // The soft keyboard is hidden because there is no input to type into.
                InputUtils.hideKeyboard(activity)
            }
            State.EDITING -> { // строка ввода
                writeBar.visibility = View.VISIBLE
                writeBarDisabled.visibility = View.GONE
                // Edit mode caps text at the engine's maximum message length; send mode below sets
                // an empty filter array, removing any cap set here.
                editInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(imEngine.getConfig().getMaxMsgLength()))
                writeBar.switchToEditMode()
            }
            else -> { // строка ввода
                writeBar.visibility = View.VISIBLE
                writeBarDisabled.visibility = View.GONE
                editInput.filters = arrayOf<InputFilter>()
                writeBar.switchToSendMode()
            }
        }
    }

    /**
     * Переход в режим редактирования
     *
     * @param body body of editing message
     * @param fwds ids of forwarded messages of the edited message
     * @param attaches attachments of the edited message
     */
    private fun fillWriteBar(body: CharSequence, fwds: List<Int>, attaches: List<Attachment>) {
        // Enters EDITING first, so the bar is already in edit mode with its length filter when the
        // text and attachments arrive.
        updateState(State.EDITING)
        writeBar.setText(body)
        editInput.requestFocus()
        // Puts the caret after the last character of the edited text.
        editInput.setSelection(editInput.text.length)
        if (fwds.isNotEmpty()) {
            writeBar.addFwdMessages(fwds)
        }
        attaches.forEach { attachment ->
            writeBar.addAttachment(attachment)
        }
        InputUtils.showKeyboard(editInput)
        // Needs editMsg set before the call; startEditing and onRestoreInstanceState both assign
        // it first, otherwise the !! throws.
        callback.showMessage(editMsg!!)
    }

    /**
     * Показать клавиатуру ботов, скрыв панель стикеров
     */
    private fun showBotKeyboard(cb: (KeyboardPopupController) -> Unit = KeyboardPopupController::show) {
        // Cancels any delayed show posted by onDialogChanged so the popup is not shown twice. cb
        // defaults to the animated show; the first dialog uses showInstant.
        handler.removeCallbacksAndMessages(CALLBACK_TOKEN)
        cb(createBotKeyboardPopup())
        // The stickers popup is closed afterwards so only one popup stays open.
        hidePopup(stickersPopup)
    }

    /**
     * Sticker, graffiti, story and audio-message attachments are sent on their own right away and
     * reported as consumed with true. sendMessage then stops at the first such attachment, and
     * onAttachmentAdded reports it handled. A null conversion still returns true and still calls
     * onAttachmentSent.
     */
    private fun consumeStickerAttachment(attach: Attachment): Boolean =
            when (attach) {
                is StickerAttachment, is PendingGraffitiAttachment, is PendingStoryAttachment,
                is GraffitiAttachment, is PendingAudioMessageAttachment -> {
                    AttachmentToAttachConverter.convert(attach)?.let {
                        callback.sendAttach(0, it)
                    }
                    writeBar.onAttachmentSent()
                    true
                }
                else -> false
            }

    /**
     * Returns true only when a showing popup was actually hidden; a null or hidden popup gives
     * false, so onBackPressed consumes back only when something closed.
     */
    private fun hidePopup(popup: KeyboardPopupController?): Boolean =
            if (popup?.isShowing() == true) {
                popup.hide()
                true
            } else {
                false
            }

    /**
     * Get cached or create the keyboard popup instance to show bots keyboard
     */
    private fun createBotKeyboardPopup(): KeyboardPopupController {
        // The cached popup is returned as is; the button listener and view are set up only on the
        // first call.
        botKeyboardPopup?.let { return it }

        botKeyboardView.setButtonListener(object : BotKeyboardComponent.ButtonActionListener {
            override fun onTextButtonClick(text: String, payload: String) {
                // Buttons with empty text are ignored and never reach the callback.
                if (text.isEmpty()) return
                callback.onBotButtonClick(text, payload)
            }
        })
        val botKeyboardRoot = botKeyboardView.createView(activity, writeBar as ViewGroup, Bundle.EMPTY)
        return KeyboardPopupController(
                activity,
                rootView,
                botKeyboardRoot,
                false,
                object : KeyboardPopupController.HeightProvider {
                    // Height follows the current dialog's bot keyboard and is 0 when the dialog or
                    // its keyboard is absent. updatePosition in onDialogChanged re-reads it.
                    override fun getKeyboardHeight(): Int =
                            dialog
                                ?.botKeyboard
                                ?.let { BotKeyboardMeasurer.measureHeight(activity, it) }
                                ?: 0
                }
        ).also {
            // popupCallbacks tints the write-bar icons on show and hide; caching makes later calls
            // reuse this instance.
            it.setStateListener(popupCallbacks)
            botKeyboardPopup = it
        }
    }

    private fun createStickersPopup(): KeyboardPopupController {
        stickersPopup?.let { return it }
        // Anchored to the write bar's emoji button with a zero offset.
        return KeyboardPopupController(activity, rootView, stickersView).also {
            it.setAnchor(writeBar.getEmojiAnchor(), 0)
            it.setStateListener(popupCallbacks)
            stickersPopup = it
        }
    }

    private fun saveDraft() {
        val attachments = writeBar.attachments
        // Text is stored in raw form via BodyFormatter.toRaw; restoreDraft turns it back with
        // fromRaw.
        val assembledText = BodyFormatter.toRaw(editInput.text)
        // The event is tracked only when DraftStore reports that something was saved.
        if (draftManager.saveDraft(attachments, assembledText)) {
            VkTracker.trackEvent("IM.SAVE_DRAFT")
        }
    }

    private fun restoreDraft() {
        // The flag brackets the whole restore, so attachments re-added here stay in the bar
        // instead of being sent, and no typing is reported.
        isRestoringDraft = true
        val existingDrafts = writeBar.attachments
        val safeText = writeBar.text
        // Current attachments and text are passed in so the store can decide what to add; null
        // means there is nothing to apply.
        val additions = draftManager.getDraft(existingDrafts, safeText)
        // Apply new attachaments and draft text
        if (additions != null) {
            additions.attaches.forEach { attach ->
                writeBar.addAttachment(attach)
            }
            writeBar.setText(BodyFormatter.fromRaw(additions.text))
            // Caret moved to the end of the restored text.
            editInput.setSelection(editInput.text.length)
            VkTracker.trackEvent("IM.RESTORE_DRAFT")
        }
        isRestoringDraft = false
    }

    private fun getDisabledReasonText(): String = with(activity.applicationContext) {
        // Mute state is checked against server time rather than device time.
        val isMuted = dialog?.isMuted(ServerTimeDiff.serverTime) == true
        // Channel labels are uppercased: follow when left, otherwise the notifications-off or
        // notifications-on text. Other states map the write permission to a reason; a null dialog
        // or unlisted permission gives the unknown text.
        if (state == State.CHANNEL) {
            getString(when {
                dialog?.chatSettings?.isLeft == true -> R.string.vkim_msg_write_channel_follow
                isMuted -> R.string.vkim_dialogs_list_option_notifications_off
                else -> R.string.vkim_dialogs_list_option_notifications_on
            }).uppercase()
        } else {
            when (dialog?.writePermission) {
                WritePermission.DISABLED_SENDER_KICKED ->
                    getString(R.string.vkim_msg_write_disabled_sender_kicked)
                WritePermission.DISABLED_SENDER_LEFT ->
                    getString(R.string.vkim_msg_write_disabled_sender_left)
                WritePermission.DISABLED_SENDER_FORBIDDEN ->
                    getString(R.string.vkim_msg_write_disabled_sender_forbidden)
                WritePermission.DISABLED_RECEIVER_PRIVACY_SETTINGS ->
                    getString(R.string.vkim_msg_write_disabled_receiver_privacy_settings)
                WritePermission.DISABLED_RECEIVER_PERMISSION_REQUIRED ->
                    getString(R.string.vkim_msg_write_disabled_receiver_permission_required)
                WritePermission.DISABLED_RECEIVER_ACCESS_DENIED ->
                    getString(R.string.vkim_msg_write_disabled_receiver_access_denied)
                WritePermission.DISABLED_RECEIVER_MSG_NOT_ENABLED ->
                    getString(R.string.vkim_msg_write_disabled_receiver_msg_not_enabled)
                WritePermission.DISABLED_RECEIVER_DELETED ->
                    getString(R.string.vkim_msg_write_disabled_receiver_deleted)
                else -> {
                    getString(R.string.vkim_msg_write_disabled_unknown)
                }
            }
        }
    }

    private fun updatePendingAudioState() {
        // True when AudioMessageUtils holds a pending recorded attachment for this peer.
        callback.onPendingAudioMsgChanged(AudioMessageUtils.getInstance().getPendingAttachment(peerId) != null)
    }

    /**
     * Allowed only in NORMAL state with an empty input and when the component accepts the dialog;
     * typing the first character turns it off through onTextChanged.
     */
    private fun canShowBotKeyboard(): Boolean =
            state == State.NORMAL &&
                    editInput.text.isEmpty() &&
                    BotKeyboardComponent.canShow(dialog)

    override fun onResume() {
        // The draft is restored only in NORMAL state, so an edit in progress is not mixed with
        // draft content.
        if (state == MsgSendVc.State.NORMAL) {
            restoreDraft()
        }
        writeBar.onResume(activity)
        updatePendingAudioState()
    }

    override fun setMentionedUser(userId: Int) {
        // Replaces all mentions with one user; updateState re-applies the current state to refresh
        // the mention row.
        mentionedUserIds = setOf(userId)
        updateState(state)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Extras are read before dispatch; missing data yields dialog id 0 and an empty id list.
        val fwdUserId = data?.getIntExtra(NavigatorKeys.DIALOG_ID, 0) ?: 0;
        val selectedIds = data?.getBundleExtra(NavigatorKeys.ARGS)
                ?.getIntegerArrayList(NavigatorKeys.MSG_IDS)
                ?: arrayListOf()
        // Request codes above 10000 go to the write bar alone and are not handled here.
        if (requestCode > 10000) {
            writeBar.onActivityResult(requestCode, resultCode, data)
            return
        }
        // A forward result is ignored unless it is OK, has data and has a nonzero dialog id.
        // Picking this peer with ids attaches them here; any other pick opens that dialog with the
        // ids, including this peer with an empty list.
        if (requestCode == ImRequestCodes.getForwardRequestCode()) {
            if (resultCode != Activity.RESULT_OK || data == null || fwdUserId == 0) return
            if (fwdUserId == this.peerId && selectedIds.isNotEmpty()) {
                // Если выбрали исходный пользователь, то приклеиваем выделение
                writeBar.addFwdMessages(ArrayList(selectedIds))
            } else {
                // Если выбрали другой диалог, то отдаём выбранные сообщения в него
                componentProvider.dialogNavigation().openDialogWithMembers(activity, fwdUserId, "unknown", selectedIds)
            }
            return
        }
    }

    override fun applyArgs(peerId: Int, data: Bundle?) {
        // editPeer is the constructor's peer id and never changes, so the switch below runs
        // whenever the requested peer differs from it.
        val editPeer = this.peerId
        var bundle = data
        while (true) {
            // The order matters: save the old draft, clear the bar, re-key the store, point bar
            // and bot keyboard at the new peer, then restore. Clearing first would save an empty
            // draft; restoring before setDialogId would read the old peer's draft.
            if (editPeer != peerId) {
                saveDraft()
                clearInput()
                draftManager.setDialogId(peerId)
                writeBar.peerId = peerId
                botKeyboardView.loadDialog(peerId)
                restoreDraft()
            }
            // A null bundle ends the loop after any peer switch.
            if (bundle == null) break
            // Keys are applied in fixed order. A TEXT value replaces whatever text the restored
            // draft put into the bar.
            if (bundle.containsKey(NavigatorKeys.MSG_IDS)) {
                val fwdIdList: List<Int> = bundle.getIntegerArrayList(NavigatorKeys.MSG_IDS)
                if (fwdIdList.isNotEmpty()) {
                    writeBar.addFwdMessages(fwdIdList)
                }
            }
            if (bundle.containsKey(NavigatorKeys.NEWS_ENTRY)) {
                // Only the first attachment of a NewsfeedEntryInfo is added; other entry types, or
                // an entry without attachments, add nothing.
                val entry = bundle.getParcelable<Parcelable>(NavigatorKeys.NEWS_ENTRY) as NewsEntry
                val attachment = (entry as? NewsfeedEntryInfo)?.let {
                    it.attachments?.getOrNull(0)
                }
                if (attachment != null) {
                    writeBar.addAttachment(attachment)
                }
            }
            if (bundle.containsKey(NavigatorKeys.PHOTOS)) {
                // Each string in the list becomes a PendingPhotoAttachment; the !! requires the
                // list to be non-null whenever the key is present.
                bundle.getStringArrayList(NavigatorKeys.PHOTOS)!!.forEach {
                    writeBar.addAttachment(PendingPhotoAttachment(it))
                }
            }
            if (bundle.containsKey(NavigatorKeys.TEXT)) {
                writeBar.setText(bundle.getString(NavigatorKeys.TEXT))
            }
            if (bundle.containsKey(NavigatorKeys.ATTACHMENTS)) {
                bundle.getParcelableArray(NavigatorKeys.ATTACHMENTS)!!.forEach {
                    writeBar.addAttachment(it as Attachment)
                }
            }
            // A dialog passed in the args goes through onDialogChanged, just like an update from
            // the engine.
            if (bundle.containsKey(NavigatorKeys.DIALOG)) {
                bundle.getParcelable<DialogExt>(NavigatorKeys.DIALOG)?.let {
                    onDialogChanged(it.dialog)
                }
            }
            // A nested ARGS bundle is handled on the next pass, so args can be chained; the loop
            // ends at the first level without ARGS.
            if (!bundle.containsKey(NavigatorKeys.ARGS)) {
                break
            }
            bundle = bundle.getBundle(NavigatorKeys.ARGS)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Dialog and mentions are saved in every state; the editing fields below only in EDITING.
        outState.putParcelable(KEY_DIALOG, dialog)
        outState.putIntegerArrayList(KEY_USERS, ArrayList(mentionedUserIds))
        // try to save editing state
        if (state != State.EDITING) return
        val attachments = writeBar.attachments
        // Only the first forward attachment's ids are saved; without one, an empty list is stored.
        val fwdIds = attachments
                .filterIsInstance<FwdMessagesAttachment>()
                .firstOrNull()
                ?.msgIds ?: emptyList()
        outState.putIntegerArrayList(KEY_FWD_MESSAGES, ArrayList(fwdIds))
        outState.putParcelable(KEY_EDIT_MSG_ID, editMsg)
        outState.putString(KEY_BODY, BodyFormatter.toRaw(writeBar.text))
        outState.putParcelableArrayList(KEY_ATTACHMENTS, writeBar.attachments)
        // The attachment ids are saved beside the attachments in the same order, so
        // onRestoreInstanceState can set them back by index.
        outState.putIntegerArrayList(KEY_ATTACHMENTS_IDS, ArrayList(writeBar.attachments.map { it.getAttachId() }))
    }

    override fun onDialogChanged(dialog: Dialog) {
        val prevDialog = this.dialog
        this.dialog = dialog
        val historyPermission = dialog.writePermission
        val settings = dialog.chatSettings

        // A channel wins over any permission. ENABLED gives NORMAL, or EDITING while a message is
        // being edited. The sender-left and sender-kicked permissions give LEFT and KICKED, and
        // any other permission gives DISABLED.
        val state = when {
            settings?.isChannel == true -> State.CHANNEL
            historyPermission == WritePermission.ENABLED -> if (editMsg == null) State.NORMAL else State.EDITING
            historyPermission == WritePermission.DISABLED_SENDER_LEFT -> State.LEFT
            historyPermission == WritePermission.DISABLED_SENDER_KICKED -> State.KICKED
            else -> State.DISABLED
        }

        // The state is applied before the bot keyboard gets the dialog, so canShowBotKeyboard
        // below sees the new state.
        updateState(state)
        botKeyboardView.setDialog(dialog)
        botKeyboardPopup?.updatePosition()
        // For the first dialog, the keyboard is shown instantly if allowed and requested, and the
        // comparison with a previous dialog is skipped.
        if (prevDialog == null) {
            if (canShowBotKeyboard() && dialog.shouldShowBotKeyboard()) {
                showBotKeyboard { it.showInstant() }
            }
            return
        }

        val hadKeyboard = prevDialog.botKeyboard
        val hasKeyboard = dialog.botKeyboard
        val shouldShowKeyboardOnStart = prevDialog.shouldShowBotKeyboard()
        val shouldShowKeyboardOnNext = dialog.shouldShowBotKeyboard()
        // The popup is re-shown only when the keyboard or its show flag changed. An update with
        // the same keyboard and flag leaves a popup the user closed hidden.
        val shouldInvalidate = hadKeyboard != hasKeyboard || shouldShowKeyboardOnStart != shouldShowKeyboardOnNext
        if (canShowBotKeyboard() && shouldInvalidate && shouldShowKeyboardOnNext) {
            // While the soft keyboard is visible, the show is posted 350 ms later under
            // CALLBACK_TOKEN; a direct showBotKeyboard call in between cancels it.
            if (KeyboardHeightProvider.isKeyboardVisible) {
                handler.postAtTime({ showBotKeyboard() }, CALLBACK_TOKEN, SystemClock.uptimeMillis() + 350)
            } else {
                showBotKeyboard()
            }
        }
    }

    override fun startEditing(editMsg: MsgFromUser) {
        // Starting to edit the same message again (by equality) is a no-op.
        if (this.editMsg == editMsg) return
        // The draft is saved only when editing starts from normal input; switching between edited
        // messages would otherwise overwrite it with edit text.
        if (this.editMsg == null) {
            saveDraft()
        }
        clearInput()
        this.editMsg = editMsg
        val bodyToEdit = BodyFormatter.fromRaw(editMsg.text)
        // Forwarded messages are referenced by localId; attaches the converter cannot map are
        // dropped.
        val fwds = editMsg.fwdList.map { it.localId }
        val attachments = editMsg.attachList.mapNotNull { AttachToAttachmentConverter.convert(it) }
        fillWriteBar(bodyToEdit, fwds, attachments)
    }

    override fun onViewCreated(v: AttachesController, root: View, data: Bundle?) {
        // Must run before any other callback, since it binds callback and every lateinit view.
        this.callback = v
        this.rootView = root
        audioMsgPlayer.attach(activity)
        val writeArea = rootView.findViewById<ViewGroup>(R.id.write_area)
        // The bar layout is inflated into write_area and attached at once, so the lookups below
        // can find its views.
        LayoutInflater.from(rootView.context).inflate(R.layout.im_include_write_bar, writeArea, true)
        writeBarDisabled = rootView.findViewById(R.id.write_bar_disabled)
        writeBar = rootView.findViewById(R.id.write_bar)
        sendButton = writeBar.findViewById(R.id.writebar_send)
        editInput = writeBar.findViewById(R.id.writebar_edit)
        writeBar.peerId = peerId
        writeBar.setFragment(callback.getFragment())
        writeBar.setResultFragment(callback.getResultFragment())
        writeBar.setAllowAutoUpload(false)
        writeBar.setMoneySendAllowed(componentProvider.moneyTransfer().isAvailable(peerId))
        writeBar.setMoneyRequestAllowed(componentProvider.moneyTransfer().isAvailable(peerId))
        writeBar.setGraffitiAllowed(true)
        writeBar.setAudioMsgRecordingAllowed(true)
        writeBar.init(false, AuthManager.getCurrent().getUid())
        writeBar.bindActivity(activity)
        editInput.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI

        // Created before applyArgs because applyArgs can reach onDialogChanged and updateState,
        // which touch stickersView.
        val stickersView = StickersView(rootView.context)
        this.stickersView = stickersView

        applyArgs(peerId, data)

        val stickerInteractionListener = object : StickersView.StickerClickListener() {
            override fun onBackspaceClick() {
                val event = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
                editInput.dispatchKeyEvent(event)
            }

            override fun onStickerClick(stickerId: Int, sticker: StickerItem?, referrer: String?) {
                // The StickersMod result is preferred. Without one, a null sticker sends nothing;
                // otherwise the sticker is converted with its id and referrer.
                val attach = StickersMod.modifyStickerIM(sticker) ?: run {
                    if (sticker == null) return
                    AttachmentToAttachConverter.convertSticker(stickerId, sticker, referrer)
                }

                callback.sendAttach(0, attach)
            }

            override fun onEmojiSelected(text: String) {
                // The emoji goes in at the selection end. For example, caret 5 and a two-char
                // emoji give caret 7; the caret moves only if the text is that long, so
                // setSelection never gets an index past the end.
                val caret = editInput.selectionEnd
                val newCaret = text.length + caret
                editInput.text.insert(caret, text)
                if (editInput.length() >= newCaret) {
                    editInput.setSelection(newCaret, newCaret)
                }
                stickersView.onEmojiInserted()
            }

            override fun getUserIds() = mentionedUserIds.toList()
        }
        stickersView.setListener(stickerInteractionListener)
        writeBar.setAutoSuggestPopupListener(stickerInteractionListener)
        writeBar.setAudioMsgPlayer(audioMsgPlayer)
        writeBar.setWriteBarListener(WriteBarEvents())
        // Tapping the input closes both popups and brings up the soft keyboard.
        editInput.setLockedClickHandler { view ->
            hidePopup(stickersPopup)
            hidePopup(botKeyboardPopup)
            InputUtils.showKeyboard(view)
        }
    }

    override fun forwardMessages(messages: Collection<Msg>) {
        // Only messages with a positive vkId are forwarded, referenced by localId; if none
        // qualify, nothing is added.
        val filteredMessages = messages
                .filter { it.vkId > 0 }
                .map { it.localId }
        if (filteredMessages.isNotEmpty()) {
            writeBar.addFwdMessages(filteredMessages)
        }
    }

    override fun setMentionedUsers(userIds: Set<Int>) {
        mentionedUserIds = ArraySet(userIds)
        updateState(state)
    }

    override fun onPause() {
        // The draft is saved only in NORMAL state, so edit text never becomes a draft.
        if (state == MsgSendVc.State.NORMAL) {
            saveDraft()
        }
        writeBar.onPause(activity)
    }

    override fun openStickers(packId: Int) {
        // Only in NORMAL state: the bot popup is closed, the stickers popup opened and scrolled to
        // the pack.
        if (state == MsgSendVc.State.NORMAL) {
            botKeyboardPopup?.hide()
            createStickersPopup().show()
            stickersView.showPack(packId)
        }
    }

    override fun sendStickerById(stickerId: Int) {
        // Sent at once without passing through the write bar.
        callback.sendAttach(0, AttachmentToAttachConverter.convertSticker(stickerId, null, null))
    }

    override fun onRestoreInstanceState(data: Bundle?) {
        // Without a saved dialog, nothing is restored.
        if (data == null || !data.containsKey(KEY_DIALOG)) return
        // The dialog is set directly without onDialogChanged, so updateState does not run here.
        dialog = data.getParcelable(KEY_DIALOG)
        mentionedUserIds = ArraySet(data.getIntegerArrayList(KEY_USERS))
        // Editing fields are read only when an edited message was saved.
        if (data.get(KEY_EDIT_MSG_ID) == null) return

        editMsg = data.getParcelable(KEY_EDIT_MSG_ID)
        val restoredAttaches = data.getParcelableArrayList<Attachment>(KEY_ATTACHMENTS)
        val restoredAttachIds = data.getIntegerArrayList(KEY_ATTACHMENTS_IDS)
        // Ids are set back by index; attachments [a, b] with ids [7, 9] give a→7 and b→9.
        for (i in 0 until restoredAttaches.size) {
            val newAttach = restoredAttaches[i]
            val newAttachId = restoredAttachIds[i]
            newAttach.setAttachId(newAttachId)
        }
        val bodyToEdit = BodyFormatter.fromRaw(data.getString(KEY_BODY))
        val fwds = data.getIntegerArrayList(KEY_FWD_MESSAGES)
        // fillWriteBar switches to EDITING and refills the bar.
        fillWriteBar(bodyToEdit, fwds, restoredAttaches)
    }

    override fun onDestroy() {
        isRestoringDraft = false
        // A null token removes every pending callback, including delayed popup hides and the
        // bot-keyboard show.
        handler.removeCallbacksAndMessages(null)
        audioMsgPlayer.release()
        botKeyboardView.destroy()
    }

    override fun cancelEditing() {
        // Does nothing in NORMAL state.
        if (state == MsgSendVc.State.NORMAL) {
            return
        }
        // The message is dropped and the input cleared before the draft is restored, so the draft
        // is not mixed with edit text; NORMAL is set last.
        editMsg = null
        clearInput()
        restoreDraft()
        updateState(State.NORMAL)
        callback.onEditCancelled()
    }

    override fun onBackPressed(): Boolean {
        writeBar.updateButtons()
        return when {
            // The stickers popup is checked first, so each back press closes at most one popup.
            hidePopup(stickersPopup) -> true
            hidePopup(botKeyboardPopup) -> true
            else -> false
        }
    }

    override fun hideBotKeyboard() {
        botKeyboardPopup?.hide()
        // Also disables the bar's bot-keyboard button until a later updateState or text change
        // re-enables it.
        writeBar.setBotKeyboardAllowed(false)
    }

    override fun clearInput() {
        writeBar.setText("")
        writeBar.clearAttachments()
    }

    override fun isDraftRestoring(): Boolean = isRestoringDraft

    /**
     * Отправка нового сообщения или сохранение отредактированного
     */
    private fun sendMessage() {
        // The first sticker-like attachment is sent alone and the method returns; text and other
        // attachments stay in the bar.
        val attachmentList = writeBar.attachments
        for (attachment in attachmentList) {
            if (consumeStickerAttachment(attachment)) return
        }
        // Raw text is trimmed before comparing and submitting.
        val text = BodyFormatter.toRaw(editInput.editableText).trim()
        // Regular attaches exclude forward attachments, and any the converter cannot map are
        // dropped.
        val attachList = attachmentList.asSequence()
                .filter { it !is FwdMessagesAttachment }
                .map { AttachmentToAttachConverter.convert(it) }
                .filterNotNull()
                .toList()
        // Ids from all forward attachments are flattened into one collection.
        val fwdMsgIds = attachmentList
                .filter { it is FwdMessagesAttachment }
                .flatMap { (it as FwdMessagesAttachment).msgIds }
                .map { it }
                .toIntCollection()
        // товары отправляются отдельно
        attachmentList.asSequence()
                .filter { it is MarketAttachment }
                .forEach { callback.sendStandaloneAttach(AttachmentToAttachConverter.convert(it)) }
        if (state == State.EDITING) {
            val fwdIds = fwdMsgIds as IntSet
            // An edit emptied of text, attachments and forwards asks for deleting the message;
            // editing is cancelled only from the callback.
            if (text.trim().isEmpty() && attachList.isEmpty() && fwdIds.isEmpty()) {
                callback.requestMsgDelete(editMsg) { cancelEditing() }
                return
            }
            val msg = editMsg!!
            // Unchanged text with no attachments or forwards before or after simply ends editing
            // without submitting.
            if (msg.text == text && attachList.isEmpty() && msg.attachList.isEmpty() &&
                    fwdIds.isEmpty() && msg.fwdList.isEmpty()) {
                cancelEditing()
                return
            }
        }
        // Input is cleared before submitting. Outside editing, the id passed is 0.
        clearInput()
        callback.submitMessage(editMsg?.localId ?: 0, text, attachList, fwdMsgIds as IntSet)
        // Ends any edit, clears the input and restores the draft, returning the bar to NORMAL.
        cancelEditing()
    }

    private fun notifyTyping(sequence: CharSequence) {
        // Typing is reported only for non-empty text, outside a draft restore and in NORMAL state.
        if (sequence.isNotEmpty() && !isRestoringDraft) {
            if (state == State.NORMAL) {
                callback.onTyping()
            }
        }
    }

    inner class PopupCallbacks : KeyboardPopupController.PopupStateListener {
        /**
         * The button of the popup that was hidden turns gray, and the bar's buttons are refreshed.
         */
        override fun onHidden(who: KeyboardPopupController) {
            if (stickersPopup == who) {
                writeBar.setButtonIcon(R.id.writebar_emoji, R.drawable.ic_smile_outline_28, grayColor)
            }
            if (botKeyboardPopup == who) {
                writeBar.setButtonIcon(R.id.writebar_bot_keyboard, R.drawable.ic_keyboard_bots_outline_28, grayColor)
            }
            writeBar.updateButtons()
        }

        /**
         * The active popup's button is tinted with the accent color and the other button gray.
         */
        override fun onStateChanged(willDismiss: Boolean, who: KeyboardPopupController) {
            if (stickersPopup == who) {
                writeBar.setButtonIcon(R.id.writebar_emoji, R.drawable.ic_smile_outline_28, accentColor)
                writeBar.setButtonIcon(R.id.writebar_bot_keyboard, R.drawable.ic_keyboard_bots_outline_28, grayColor)
            } else if (botKeyboardPopup == who) {
                writeBar.setButtonIcon(R.id.writebar_emoji, R.drawable.ic_smile_outline_28, grayColor)
                writeBar.setButtonIcon(R.id.writebar_bot_keyboard, R.drawable.ic_keyboard_bots_outline_28, accentColor)
            }
        }
    }

    inner class WriteBarEvents : WriteBar.WriteBarListener {
        override fun onEmojiClick() {
            // The bot popup is hidden 160 ms later while the stickers popup toggles at once.
            handler.postDelayed({ hidePopup(botKeyboardPopup) }, 160)
            createStickersPopup().toggle()
        }

        override fun onSendClick(e: Editable) {
            sendMessage()
        }

        override fun onAttachmentAdded(o: Attachment): Boolean =
                !isRestoringDraft && consumeStickerAttachment(o)

        override fun onAudioMsgChanged() {
            updatePendingAudioState()
        }

        /**
         * An IME send action sends the message and reports the action handled.
         */
        override fun onSendAction(e: Editable): Boolean {
            sendMessage()
            return true
        }

        override fun onTextChanged(e: Editable) {
            // Each edit re-checks the bot keyboard: it is enabled only for an empty input, and an
            // open popup closes as soon as text appears.
            writeBar.setBotKeyboardAllowed(canShowBotKeyboard())
            if (!canShowBotKeyboard()) {
                hidePopup(botKeyboardPopup)
            }
            notifyTyping(e)
        }

        override fun onBotKeyboardClick() {
            // The callback is told the new visibility, the opposite of the current one, before the
            // popup toggles; the stickers popup closes 160 ms later.
            val showKeyboard = botKeyboardPopup?.isShowing() == true
            callback.onBotKeyboardToggle(peerId, !showKeyboard)
            handler.postDelayed({ hidePopup(stickersPopup) }, 160)
            createBotKeyboardPopup().toggle()
        }

        override fun onAttachClick() {
            callback.showAttachPicker()
        }
    }
}
