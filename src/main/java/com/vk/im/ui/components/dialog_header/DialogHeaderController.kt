/*
 * Drives the chat screen's Toolbar for one peer at a time. bindView wires the toolbar's clicks,
 * and update redraws its title, subtitle and menu from the shared fields: peerId, dialogExt,
 * selected, typing and menuEnabled. The setters that change what is shown call update. load
 * fetches the dialog again on onResume and on setPeerId, and typing events are followed between
 * onResume and onPause. Clicks read buttonsEnabled, titleClickable and scrolled at the moment they
 * happen, so the setters of those need no redraw.
 */
package com.vk.im.ui.components.dialog_header

import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import com.renrero.next.R
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.commands.dialogs.DialogGetCmdWrapper
import com.vk.im.engine.commands.dialogs.DialogNotificationsCmd
import com.vk.im.engine.commands.messages.MessageCommand
import com.vk.im.engine.events.TypingStartedEvent
import com.vk.im.engine.events.TypingStoppedEvent
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.dialogs.DialogsExt
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.utils.collection.IntCollectionUtils
import com.vk.im.ui.bridges.UsersBridge
import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.components.common.DialogActionsDelegate
import com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.popup.PopupDialogActionsDelegate
import com.vk.im.ui.forward.UiProvider
import com.vk.navigation.Navigator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The chat screen's header: the dialog's title, under it who is typing, back, and while messages are
 * selected their count, forwarding them and cancelling the selection.
 */
class DialogHeaderController(
        private val engine: ImEngine,
        private val uiProvider: UiProvider,
        navigator: Navigator,
        private var peerId: Int,
        private var dialogExt: DialogExt,
        private val canCall: Boolean,
        private val canVideoCall: Boolean,
        callRecordAvailable: Boolean,
        private val callback: HeaderCallback
) {
    private var toolbar: Toolbar? = null
    private var selected: List<Msg> = emptyList()
    private var menuEnabled = true
    private var buttonsEnabled = true
    private var titleClickable = true
    private var actionsView: DialogActionsDelegate? = null
    private var popupActions: DialogActionsDelegate? = null
    private var scrolled = false
    private var typing = false
    private val disposables = CompositeDisposable()

    /**
     * Null while dialogExt still holds another peer's dialog, as after setPeerId until load brings
     * the new one.
     */
    val dialog: Dialog?
        get() = dialogExt.dialog.takeIf { it.id == peerId }

    val isSelectionMode: Boolean
        get() = selected.isNotEmpty()

    fun bindView(view: View, savedInstanceState: Bundle?) {
        val tb = view.findViewById<Toolbar>(R.id.toolbar)
        // Ignored while buttons are disabled; in selection mode the click leaves the selection
        // instead of going back.
        tb.setNavigationOnClickListener {
            if (buttonsEnabled) {
                if (isSelectionMode) exitSelectionMode() else callback.onBack()
            }
        }
        tb.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // Forward works only in selection mode. The selection then ends, which also tells
                // the callback onCancel.
                R.id.vkim_forward -> if (isSelectionMode) {
                    callback.onForward(selected)
                    exitSelectionMode()
                }
                // Both call items start a call to this peer with the same source string; only the
                // last flag differs, and it is true for video.
                R.id.vkim_call_audio -> uiProvider.launchHelper().startCall(tb.context, peerId, "im_chat", false)
                R.id.vkim_call_video -> uiProvider.launchHelper().startCall(tb.context, peerId, "im_chat", true)
            }
            true
        }
        tb.setOnClickListener {
            // While the list is scrolled, a title click scrolls to the bottom and opens no
            // actions. Otherwise, actions need buttons enabled and no selection.
            if (titleClickable && scrolled) callback.onScrollToBottom()
            else if (titleClickable && buttonsEnabled && !isSelectionMode) showActions(tb)
        }
        toolbar = tb
        // Draws the current state at once, because setters called before bindView found no toolbar
        // to draw on.
        update()
    }

    fun setPeerId(peerId: Int) {
        this.peerId = peerId
        // Selection and typing belong to the old peer, so they are dropped before the redraw; load
        // then brings the new peer's dialog.
        selected = emptyList()
        typing = false
        update()
        load()
    }

    fun setActionsView(view: DialogActionsDelegate?) {
        actionsView = view
    }

    fun setTablet(tablet: Boolean) {
    }

    fun setMenuEnabled(enabled: Boolean) {
        menuEnabled = enabled
        update()
    }

    fun setButtonsEnabled(enabled: Boolean) {
        buttonsEnabled = enabled
    }

    fun setTitleClickable(clickable: Boolean) {
        titleClickable = clickable
    }

    fun setScrolled(scrolled: Boolean) {
        this.scrolled = scrolled
    }

    fun setSelectedMsgs(msgs: List<Msg>) {
        // The list is copied, so the caller's later changes do not alter the count shown.
        selected = ArrayList(msgs)
        update()
    }

    fun resetMode() {
        // Unlike exitSelectionMode, this does not tell the callback.
        selected = emptyList()
        update()
    }

    fun exitSelectionMode() {
        if (!isSelectionMode) return
        resetMode()
        callback.onCancel()
    }

    /**
     * A back press first leaves the selection of messages
     */
    fun onBackPressed(): Boolean {
        // Returns true only when the press was used to leave the selection.
        if (!isSelectionMode) return false
        exitSelectionMode()
        return true
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        update()
    }

    fun onResume() {
        load()
        // Typing events for other peers, and every other event, return before update, so only a
        // typing change for this peer redraws the subtitle.
        disposables.add(engine.observeEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    if (event is TypingStartedEvent && event.dialogId == peerId) typing = true
                    else if (event is TypingStoppedEvent && event.dialogId == peerId) typing = false
                    else return@subscribe
                    update()
                })
    }

    fun onPause() {
        // Clears the typing subscription and any load still running; onResume subscribes again.
        disposables.clear()
    }

    fun destroyView() {
        // The popup is hidden without animation and dropped, so the next showActions builds a new
        // one for the new view.
        popupActions?.hide(false)
        popupActions = null
        toolbar = null
    }

    fun destroy() {
        disposables.dispose()
    }

    /**
     * The dialog's actions, under the header on a tablet's wide screen or else in a popup at the
     * title: its chat settings or its profile, its notifications, its attachments and clearing its history.
     */
    private fun showActions(anchor: View) {
        // Nothing is shown until a dialog for this peer is loaded.
        val dialog = dialog ?: return
        val actions = ArrayList<DialogAction>()
        actions.add(when {
            // Example: peer 2000000005 gets CHAT_SETTINGS, peer -12 gets OPEN_GROUP_PROFILE and
            // peer 7 gets OPEN_USER_PROFILE.
            peerId >= 2000000000 -> DialogAction.CHAT_SETTINGS
            peerId < 0 -> DialogAction.OPEN_GROUP_PROFILE
            else -> DialogAction.OPEN_USER_PROFILE
        })
        // A muted dialog is offered NOTIFICATIONS_ON, and any other dialog NOTIFICATIONS_OFF.
        actions.add(if (dialog.isMuted(System.currentTimeMillis())) DialogAction.NOTIFICATIONS_ON else DialogAction.NOTIFICATIONS_OFF)
        actions.add(DialogAction.SHOW_ATTACHES)
        actions.add(DialogAction.CLEAR_HISTORY)
        // An actions view set by setActionsView wins. Otherwise one popup, anchored at the title,
        // is made on first use and kept until destroyView.
        val view = actionsView ?: popupActions ?: PopupDialogActionsDelegate(anchor).also { popupActions = it }
        view.showActions(actions) { action ->
            view.hide(true)
            val context = anchor.context
            when (action) {
                DialogAction.CHAT_SETTINGS -> uiProvider.dialogNavigation().openChatSettings(context, peerId)
                DialogAction.SHOW_ATTACHES -> uiProvider.dialogNavigation().openAttaches(context, peerId)
                DialogAction.OPEN_USER_PROFILE -> (uiProvider.usersCache() as? UsersBridge)?.openProfile(context, peerId)
                DialogAction.OPEN_GROUP_PROFILE -> (uiProvider.usersCache() as? UsersBridge)?.openProfile(context, peerId)
                // NOTIFICATIONS_OFF mutes with -1 as the end and NOTIFICATIONS_ON unmutes; the
                // dialog's sound setting is kept.
                DialogAction.NOTIFICATIONS_ON, DialogAction.NOTIFICATIONS_OFF -> engine.fireCommand(DialogNotificationsCmd.Builder()
                        .setPeerId(peerId).setMuted(action == DialogAction.NOTIFICATIONS_OFF, -1L)
                        .setUseSound(dialog.notificationsIsUseSound).build())
                DialogAction.CLEAR_HISTORY -> engine.fireCommand(MessageCommand(peerId, true, this))
                else -> Unit
            }
        }
    }

    private fun load() {
        // The peer is captured, so a result for a peer left in the meantime is dropped. A result
        // without this dialog is dropped too, and errors are ignored.
        val peer = peerId
        disposables.add(engine.executeAsync(this, DialogGetCmdWrapper(DialogGetCmd(IntCollectionUtils.single(peer), Source.ACTUAL)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ dialogs: DialogsExt ->
                    if (peer == peerId && dialogs.getDialogsRef().get(peer) != null) {
                        dialogExt = dialogs.getDialogExt(peer)
                        update()
                    }
                }, { }))
    }

    private fun title(): String {
        val members = dialogExt.members
        // For a user, the first and last names are joined and trimmed, so a missing part leaves no
        // stray space. An unknown chat, group or user gives an empty title.
        return when {
            peerId >= 2000000000 -> dialogExt.dialog.chatSettings?.title.orEmpty()
            // A group is looked up by the negated peer id, so peer -12 reads group 12.
            peerId < 0 -> members.groups.get(-peerId)?.title.orEmpty()
            else -> members.users.get(peerId)?.let { "${it.firstNameNom} ${it.lastNameNom}".trim() }.orEmpty()
        }
    }

    private fun update() {
        val tb = toolbar ?: return
        // The menu is rebuilt from scratch on each update, so items never pile up.
        tb.menu.clear()
        if (isSelectionMode) {
            // Example: three selected messages use the plural string with 3 as both the quantity
            // and the format argument.
            tb.title = tb.resources.getQuantityString(R.plurals.vkim_msgs_selected, selected.size, selected.size)
            tb.subtitle = null
            tb.menu.add(0, R.id.vkim_forward, 0, R.string.vkim_forward).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM)
        } else {
            tb.title = title()
            tb.subtitle = if (typing) tb.resources.getString(R.string.vkim_typing) else null
            // Call items appear only for peer ids from 1 to 1999999999, and only when that kind of
            // call is allowed.
            if (canCall && peerId in 1 until 2000000000) tb.menu.add(0, R.id.vkim_call_audio, 0, R.string.vkim_msg_header_menu_call_with_audio)
            if (canVideoCall && peerId in 1 until 2000000000) tb.menu.add(0, R.id.vkim_call_video, 0, R.string.vkim_msg_header_menu_call_with_video)
        }
        // Every item is added to group 0, so this enables or disables the whole menu at once.
        tb.menu.setGroupEnabled(0, menuEnabled)
    }
}
