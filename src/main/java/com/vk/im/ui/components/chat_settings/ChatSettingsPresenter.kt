/*
 * Backs the chat settings view, keeping the loaded chat in ChatSettingsState so that a recreated
 * ChatSettingsVc is bound at once. load runs on start, on retry and after each successful change,
 * and its subscriptions live in disposables. Changes go through change, which keeps at most one in
 * flight and marks state.isPending while it runs. ChatSettingsVc calls in through the vc interface
 * and ChatSettingsForwarder through the methods under its names, while photo and member picking is
 * handed to ChatSettingsCallback.
 */
package com.vk.im.ui.components.chat_settings

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.api.ApiCallContext
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiRequest
import com.vk.im.engine.ImEngine
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.dialogs.ChatMemberRequest
import com.vk.im.engine.commands.dialogs.ClearDialogCommand
import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.commands.dialogs.DialogMembersCmd
import com.vk.im.engine.commands.dialogs.DialogNotificationsCmd
import com.vk.im.engine.commands.dialogs.DialogReturnCmd
import com.vk.im.engine.commands.messages.MessageCommand
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.engine.models.dialogs.DialogMembersList
import com.vk.im.engine.utils.PeerUtils
import com.vk.im.ui.bridges.UsersBridge
import com.vk.im.ui.components.chat_settings.vc.ChatSettingsVc
import com.vk.im.ui.components.common.AvatarAction
import com.vk.im.ui.forward.UiProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The chat settings of one chat: loads the chat with its members into ChatSettingsVc, and carries
 * out what is asked there (title, members, notifications, history, leaving) through the engine,
 * reloading the chat after each change. Its host opens the pickers (ChatSettingsCallback).
 */
class ChatSettingsPresenter(
        private val context: Context,
        private val engine: ImEngine,
        private val uiProvider: UiProvider
) : com.vk.im.ui.components.chat_settings.vc.ChatSettingsPresenter {

    private var callback: ChatSettingsCallback? = null
    private var dialogId = 0
    private var vc: ChatSettingsVc? = null
    /**
     * Lives as long as the presenter, so createView can bind the last loaded chat at once instead
     * of waiting for a load.
     */
    private val state = ChatSettingsState()
    /**
     * Holds the load subscriptions; stop clears them so that start can run again, and destroy
     * disposes them for good.
     */
    private val disposables = CompositeDisposable()
    /**
     * The one change in flight. It is kept apart from disposables, so stop does not cancel it; a
     * new change or any cancel disposes it.
     */
    private var change: Disposable? = null

    fun setCallback(callback: ChatSettingsCallback?) {
        this.callback = callback
    }

    fun setDialogId(dialogId: Int) {
        this.dialogId = dialogId
    }

    fun createView(context: Context, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val vc = ChatSettingsVc(LayoutInflater.from(context), container)
        vc.presenter = this
        this.vc = vc
        if (state.isLoaded) vc.bindDialog(state.dialog, state.dialogData, state.members)
        return vc.rootView
    }

    fun onConfigurationChanged(configuration: Configuration) {
        vc?.applyConfiguration(configuration)
    }

    fun saveState(outState: Bundle) {
        vc?.onSaveState(outState)
    }

    fun restoreState(savedInstanceState: Bundle?) {
        vc?.onRestoreState(savedInstanceState)
    }

    fun start() {
        load()
    }

    fun stop() {
        disposables.clear()
    }

    fun destroyView() {
        vc?.dismissPopup()
        vc?.presenter = null
        vc = null
    }

    fun destroy() {
        change?.dispose()
        disposables.dispose()
    }

    fun changeTitle(title: String) {
        vc?.showLeaveConfirm()
        change(TitleChangeCmd(dialogId, title)) { vc?.hidePopup() }
    }

    /**
     * The engine uploads no chat photos, so a picked photo changes nothing yet.
     */
    fun setAvatar(path: String?) {
    }

    fun addMembers(members: List<Member>) {
        vc?.showLeaveConfirm()
        // Only user members are sent; groups among the picked members are dropped.
        change(MembersChangeCmd(dialogId, members.filter { it.isUser }.map { it.id }, true)) { vc?.hidePopup() }
    }

    private fun load() {
        // Progress is shown only on the first load; a reload after a change keeps the shown chat
        // until the new one arrives.
        if (!state.isLoaded) vc?.showProgress()
        disposables.add(engine.executeAsync(this, LoadCmd(dialogId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loaded ->
                    state.dialog = loaded.dialog
                    // dialogData gets the member list and members gets the members' profiles,
                    // which is the order bindDialog takes them in, here and in createView.
                    state.dialogData = loaded.members
                    state.members = loaded.info
                    state.setLoaded(true)
                    vc?.bindDialog(loaded.dialog, loaded.members, loaded.info)
                }, { e ->
                    state.error = e
                    // A failed load keeps its error in state and shows it; onRetryClick runs load
                    // again.
                    vc?.showError(e)
                }))
    }

    /**
     * Runs one change at a time; the chat is loaded again once it is through, and a failure is
     * told to the user.
     */
    private fun change(cmd: Command<Unit>, done: () -> Unit) {
        // Disposing the previous change cancels it, and its doFinally still fires, clearing
        // isPending and running that change's done; this is why isPending is set only after the
        // dispose.
        change?.dispose()
        state.isPending = true
        // doFinally runs after success, failure or disposal alike, so done always runs; success
        // loads the chat again so the change shows.
        change = engine.executeAsync(this, cmd)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { state.isPending = false; done() }
                .subscribe({ load() }, { ChatSettingsVc.reportError(it) })
    }

    /**
     * Each cancel callback of the view ends up here. The change in flight is disposed, and its
     * done still runs through doFinally.
     */
    private fun cancelChange() {
        change?.dispose()
    }

    override fun onAvatarClick() {
        // All three AvatarAction values are offered.
        vc?.onAvatarActions(AvatarAction.values().toList())
    }

    override fun onAvatarAction(action: AvatarAction) {
        when (action) {
            AvatarAction.CHANGE_BY_GALLERY -> callback?.onAvatarPickClick()
            AvatarAction.CHANGE_BY_CAMERA -> callback?.onAvatarChangeClick()
            AvatarAction.REMOVE -> Unit
        }
    }

    override fun onAvatarActionCancel(action: AvatarAction) = cancelChange()

    override fun onTitleChange(title: String) {
        callback?.onTitleChanged(title)
    }

    override fun onTitleEditCancel() {
        callback?.onTitleEditCancelled()
    }

    override fun onTitleSubmit(title: String) = changeTitle(title)

    override fun onChangeCancel() = cancelChange()

    override fun onAddMembersClick() {
        // The host gets the member list kept by the last load.
        callback?.onAddMembersClick(state.dialogData)
    }

    override fun onInviteCancel() = cancelChange()

    override fun onInviteLinkClick() {
        uiProvider.dialogNavigation().openChatInvite(context, dialogId)
    }

    override fun onMembersClick() {
        uiProvider.dialogNavigation().openChatMembers(context, dialogId)
    }

    /**
     * The profile opens only when the users cache is a UsersBridge; otherwise the click does
     * nothing.
     */
    override fun onMemberClick(member: DialogMember) {
        (uiProvider.usersCache() as? UsersBridge)?.openDialogMemberProfile(context, member)
    }

    /**
     * Takes the member out of the chat.
     */
    override fun onMemberMenuClick(member: DialogMember) {
        // Non-user members are left alone: the method returns before any confirmation or request.
        if (!member.member.isUser) return
        vc?.showRemoveConfirm()
        // The removal is sent at once with this member's id; when it ends, the members popup is
        // shown again.
        change(MembersChangeCmd(dialogId, listOf(member.memberId), false)) { vc?.showMembersPopup() }
    }

    override fun onKickCancel() = cancelChange()

    override fun onNotificationsChange(enabled: Boolean, time: Long) {
        // Example: disabling with time 3600000 mutes until now plus 3600000 ms. Enabling, or any
        // negative time, passes -1 as until.
        val until = if (enabled || time < 0) -1L else System.currentTimeMillis() + time
        // The dialog's current sound setting is passed along unchanged.
        change(DialogNotificationsCmd.Builder().setPeerId(dialogId).setMuted(!enabled, until)
                .setUseSound(state.dialog.notificationsIsUseSound).build()) { }
    }

    override fun onClearHistoryClick() {
        // No view step follows; a success reloads the chat through change.
        change(MessageCommand(dialogId, true, this)) { }
    }

    override fun onLeaveConfirm() {
        vc?.showMuteDurations()
        change(ClearDialogCommand(dialogId, true, this)) { vc?.showLeaveOptions() }
    }

    override fun onLeaveCancel() = cancelChange()

    override fun onReturnCancel() = cancelChange()

    // What ChatSettingsForwarder relays, under its names. The chat has no description or
    // attachments screen here, and back and a shown error need nothing of the presenter.

    fun onBackClick() {
    }

    /**
     * These forwarder names map onto the presenter's own methods, and each does the same work as
     * the method it calls.
     */
    fun onMemberRemoveClick(member: DialogMember) = onMemberMenuClick(member)

    fun onAvatarActionClick(action: AvatarAction) = onAvatarAction(action)

    fun onAvatarActionConfirm(action: AvatarAction) = onAvatarAction(action)

    fun onDescriptionChange(description: String) {
    }

    fun onEditClick() = onAvatarClick()

    fun onAddMemberClick() = onAddMembersClick()

    fun onShowAllMembersClick() = onMembersClick()

    fun onAttachesClick() {
    }

    /**
     * The current mute state becomes the enabled flag, so a muted chat is turned on and an unmuted
     * one is turned off. The time of -1 makes until -1.
     */
    fun onNotificationsClick() = onNotificationsChange(state.dialog.isMuted(System.currentTimeMillis()), -1)

    fun onLeaveClick() = onLeaveConfirm()

    /**
     * The return command is sent at once; when it ends, whether it succeeded, failed or was
     * cancelled, the admin options are shown.
     */
    fun onReturnClick() {
        vc?.showDeleteConfirm()
        change(DialogReturnCmd(dialogId, true, this)) { vc?.showAdminOptions() }
    }

    /**
     * Retry repeats the full load, with progress shown only if nothing was loaded yet.
     */
    override fun onRetryClick() = load()

    fun onErrorDismiss() {
    }

    private class Loaded(val dialog: com.vk.im.engine.models.dialogs.Dialog, val members: DialogMembersList,
                         val info: com.vk.im.engine.models.MembersInfo)

    /**
     * The chat from the server, its members in the chat's order and their profiles
     */
    private class LoadCmd(private val dialogId: Int) : Command<Loaded>() {
        /**
         * The chat is fetched from the network first. If it is then missing from the result's
         * cache, the command throws, and load reports that as an error. The nested commands go
         * through submitCommandDirect one after the other.
         */
        override fun execute(env: ImEngine2): Loaded {
            val dialog = env.submitCommandDirect(this, DialogGetCmd(dialogId, Source.NETWORK)).getCached(dialogId)
                    ?: throw IllegalStateException("No dialog $dialogId")
            // Members come from the chat's preview members, each wrapped as a DialogMember; a chat
            // without chatSettings gives an empty list.
            val members = dialog.chatSettings?.previewMembers.orEmpty().map { DialogMember(member = it) }
            val info = env.submitCommandDirect(this, DialogMembersCmd(dialogId, Member(), true, this))
            return Loaded(dialog, DialogMembersList(members), info)
        }
    }

    /**
     * Gives the chat another title on the server
     */
    private class TitleChangeCmd(private val dialogId: Int, private val title: String) : Command<Unit>() {
        /**
         * Sends messages.editChat with the new title and with the chat id that PeerUtils.getId
         * takes from the peer id; the response is ignored.
         */
        override fun execute(env: ImEngine2) {
            object : ApiRequest<Unit>() {
                override fun execute(context: ApiCallContext) {
                    context.execute(ApiExtendedRequest.Builder()
                            .method("messages.editChat")
                            .param("chat_id", PeerUtils.getId(dialogId))
                            .param("title", title)
                            .awaitNetwork(true)
                            .version("5.84")
                            .build()) { }
                }
            }.call(env.apiManager)
        }
    }

    /**
     * Adds users to the chat, or takes them out of it
     */
    private class MembersChangeCmd(private val dialogId: Int, private val userIds: List<Int>, private val add: Boolean) : Command<Unit>() {
        override fun execute(env: ImEngine2) {
            // Sends one request per user id, in list order. Adding uses messages.addChatUser with
            // user_id; removing uses messages.removeChatUser with member_id.
            for (id in userIds) {
                if (add) ChatMemberRequest("messages.addChatUser", PeerUtils.getId(dialogId), "user_id", id, true).call(env.apiManager)
                else ChatMemberRequest("messages.removeChatUser", PeerUtils.getId(dialogId), "member_id", id, true).call(env.apiManager)
            }
        }
    }
}
