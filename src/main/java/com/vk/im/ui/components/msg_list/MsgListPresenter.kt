package com.vk.im.ui.components.msg_list

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.messages.FwdMsg
import com.vk.im.engine.models.messages.MessageAttaches
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.log.LogFactory
import com.vk.im.log.Logger
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.media.audiomsg.AudioMsgTrack
import com.vk.im.ui.reporters.ShareType
import com.vk.navigation.NavigationSource

/**
 * What the message list does on its view's events: selection, a message's actions, attaches, audio and paging,
 * over the messages its component holds and the screen's listener
 */
class MsgListPresenter(private val component: MsgListComponent, private val config: MsgListConfig) {

    private val context: Context?
        get() = component.viewController?.view?.context

    private val listener: MsgListListener?
        get() = component.listener

    val peerIdLong: Long
        get() = component.peerId.toLong()

    val dialogId: Int
        get() = component.peerId

    /**
     * The messages shown, by local id
     */
    val msgs: Map<Int, Msg>
        get() = component.msgs.associateBy { it.localId }

    val isSelectionLocked: Boolean
        get() = !component.itemsClickable

    val isSelectionMode: Boolean
        get() = component.selected.isNotEmpty()

    val router = Router()

    /**
     * The screen's composer takes the message being edited
     */
    val editor: MsgEditor?
        get() = listener?.let { l -> MsgEditor { l.onEdit(it) } }

    fun isSelected(msg: Msg) = component.selected.any { it.localId == msg.localId }

    fun isSelectable(msg: Msg) = canSelect(msg)

    fun selectMsg(msg: Msg) {
        if (!isSelected(msg)) component.selected.add(msg)
        selectionChanged()
    }

    fun unselectMsg(msg: Msg) {
        component.selected.removeAll { it.localId == msg.localId }
        selectionChanged()
    }

    fun deselect(msgId: Int) {
        msgs[msgId]?.let { unselectMsg(it) }
    }

    fun onMsgSelected(msgId: Int, isSelected: Boolean) {
        val msg = msgs[msgId] ?: return
        if (isSelected) selectMsg(msg) else unselectMsg(msg)
    }

    fun onMsgsSelected(selected: Collection<Msg>) {
        component.selected.clear()
        component.selected.addAll(selected)
        selectionChanged()
    }

    /**
     * Leaving selection mode drops the selection
     */
    fun setSelectMode(on: Boolean) {
        if (!on) component.clearSelection()
    }

    private fun selectionChanged() {
        component.render()
        listener?.onSelectionChanged(ArrayList(component.selected))
    }

    /**
     * A tap on a message outside selection mode offers its actions
     */
    fun openMsg(msg: Msg) = component.showMsgActions(msg)

    fun openAttach(attach: Attach) {
        val msg = component.msgs.firstOrNull { it is MsgFromUser && it.attachList.contains(attach) } as MsgFromUser? ?: return
        listener?.onAttachClick(msg, FwdMsg().apply { attaches = ArrayList(msg.attachList) }, attach)
    }

    fun openFwdAttach(msg: Msg, attaches: MessageAttaches, attach: Attach) {
        listener?.onAttachClick(msg, attaches, attach)
    }

    /**
     * A sticker opens as its attach does: sent again when it is the user's, else its pack
     */
    fun openSticker(msg: Msg, sticker: Sticker) {
        (msg as? MsgFromUser)?.attachList?.firstOrNull { it is AttachSticker && it.id == sticker.id }?.let { openAttach(it) }
    }

    /**
     * A message to forward goes to the dialog the user picks (the app's dialog picker); a reply is the message
     * the composer takes in this dialog
     */
    fun share(msgId: Int, type: ShareType) {
        val msg = msgs[msgId] ?: return
        val context = context ?: return
        val helper = config.adapter.getForwardHelper()
        helper.forward(NavigationSource { context }, helper.toFwdMsgs(listOf(msg)))
    }

    fun reply(msgId: Int) {
        msgs[msgId]?.let { component.reply(it) }
    }

    fun copyMsg(msgId: Int) {
        val msg = msgs[msgId] as? MsgFromUser ?: return
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(null, msg.text))
    }

    fun retry(msgId: Int) {
        msgs[msgId]?.let { retryMsg(it) }
    }

    fun retryMsg(msg: Msg) {
        (msg as? MsgFromUser)?.let { component.resend(it) }
    }

    fun startEdit(msg: MsgFromUser) = component.setEditingMsg(msg)

    fun flag(msg: Msg) = component.markImportant(msg)

    fun deleteMsg(msg: Msg) = component.deleteMsgs(listOf(msg))

    fun playAudio(attaches: MessageAttaches, audio: AttachAudio) {
        val tracks = attaches.getAttachesOfType(AttachAudio::class.java, true).map { AudioTrack(it) }
        config.audioPlayer.setPlaylist(tracks, AudioTrack(audio))
        config.audioPlayer.play()
    }

    fun stopAudio(attaches: MessageAttaches, audio: AttachAudio) = config.audioPlayer.pause()

    /**
     * The app's audio player plays from a track's start only
     */
    fun seekAudio(attaches: MessageAttaches, audio: AttachAudio, progress: Float) = Unit

    /**
     * Plays the voice messages of the group from the one given
     */
    fun playAudioMsg(attaches: MessageAttaches, audioMsg: AttachAudioMsg) {
        val tracks = attaches.getAttachesOfType(AttachAudioMsg::class.java, true).map { AudioMsgTrack(it) }
        config.audioMsgPlayer.play(tracks, AudioMsgTrack(audioMsg))
    }

    fun stopAudioMsg(attaches: MessageAttaches, audioMsg: AttachAudioMsg) = config.audioMsgPlayer.stop()

    fun seekAudioMsg(attaches: MessageAttaches, audioMsg: AttachAudioMsg, progress: Float) = config.audioMsgPlayer.seek(progress)

    fun onTopReached() = component.loadMore()

    fun onEndReached() = component.loadMore()

    fun onBottomReached() = component.reload()

    fun onListRefresh() = component.reload()

    fun openItem(data: Any?) {
        if (data is Msg) openMsg(data)
    }

    fun loadItem(data: Any?, reason: Direction) {
        if (reason == Direction.BEFORE) component.loadMore() else component.reload()
    }

    /**
     * What the list opens: a member's profile through the app's users bridge
     */
    inner class Router {
        val memberOpener = MemberOpener()
    }

    inner class MemberOpener {
        fun openMember(dialogId: Int, member: Member) {
            context?.let { config.adapter.router.openMemberProfile(it, member) }
        }
    }

    companion object {
        private val log = LogFactory.getLogger(MsgListPresenter::class.java)

        @JvmStatic
        fun getLogger(): Logger = log

        /**
         * Only a user's message can be selected; service messages can't
         */
        @JvmStatic
        fun canSelect(msg: Msg) = msg is MsgFromUser
    }
}
