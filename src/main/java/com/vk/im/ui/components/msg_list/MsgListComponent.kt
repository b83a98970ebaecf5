package com.vk.im.ui.components.msg_list

import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.im.api.ApiCallContext
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiRequest
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.events.ChangedAction
import com.vk.im.engine.events.EngineEvent
import com.vk.im.engine.events.OnMsgSendEvent
import com.vk.im.engine.internal.parsers.MsgJsonParser
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.attaches.AttachWithId
import com.vk.im.engine.models.messages.FwdMsg
import com.vk.im.engine.models.messages.MessageAttaches
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgList
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntSet
import com.vk.im.ui.components.ViewComponent
import com.vk.im.ui.components.viewcontrollers.msg_list.ItemDecorationImpl
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.EntryBuilder
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.EntryList
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * The messages of a dialog, last at the bottom: loaded from the server, reloaded when the engine
 * tells of new or changed ones, selected by a long press, and sent from the screen's composer.
 */
class MsgListComponent(private val config: MsgListConfig) : ViewComponent() {

    /**
     * What the list is loading now
     */
    class LoadState(val isLoadInit: Boolean, val isLoadMore: Boolean, val isLoadUpdate: Boolean)

    var peerId = 0
        private set
    private var msgVkId = 0
    private var listener: MsgListListener? = null
    private val msgs = ArrayList<Msg>()
    private val selected = ArrayList<Msg>()
    private var editingMsg: MsgFromUser? = null
    private var recycler: RecyclerView? = null
    private var adapter: MsgListAdapter? = null
    private var animateStickers = true
    private var bottomOffset = 0
    private var scrollEnabled = true
    private var itemsClickable = true
    private var loading = false
    private var resumed = false
    private val disposables = CompositeDisposable()
    private var ref = ""
    private var refSource = ""
    private var entryPoint = "unknown"

    val isObserving: Boolean
        get() = resumed

    val viewController: View?
        get() = recycler

    val loadState: LoadState
        get() = LoadState(loading && msgs.isEmpty(), false, loading && msgs.isNotEmpty())

    /**
     * The tag the component's engine requests carry
     */
    val requestTag: String
        get() = "MsgListComponent:$peerId:$entryPoint"

    fun setListener(listener: MsgListListener?) {
        this.listener = listener
    }

    fun setPeer(peerId: Int) = setPeerAndMsg(peerId, 0)

    fun setPeerAndMsg(peerId: Int, msgVkId: Int) {
        val changed = this.peerId != peerId
        this.peerId = peerId
        this.msgVkId = msgVkId
        if (changed) {
            msgs.clear()
            selected.clear()
            render()
        }
        if (resumed) load()
    }

    fun setRef(ref: String?, refSource: String?, entryPoint: String?) {
        this.ref = ref ?: ""
        this.refSource = refSource ?: ""
        this.entryPoint = entryPoint ?: "unknown"
    }

    fun setStickerSettings(animateStickers: Boolean) {
        this.animateStickers = animateStickers
    }

    fun setBottomOffset(offset: Int) {
        bottomOffset = offset
        recycler?.setPadding(0, 0, 0, offset)
    }

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    fun setItemsClickable(clickable: Boolean) {
        itemsClickable = clickable
    }

    fun setEditingMsg(msg: MsgFromUser?) {
        editingMsg = msg
    }

    fun hasSelection() = selected.isNotEmpty()

    fun clearSelection() {
        if (selected.isEmpty()) return
        selected.clear()
        render()
        listener?.onSelectionChanged(ArrayList(selected))
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, stub: ViewStub?, savedInstanceState: Bundle?): View {
        val list = object : RecyclerView(inflater.context) {
            override fun onInterceptTouchEvent(e: android.view.MotionEvent) = !scrollEnabled || super.onInterceptTouchEvent(e)
        }
        list.layoutManager = LinearLayoutManager(inflater.context).apply { stackFromEnd = true }
        val adapter = MsgListAdapter(inflater.context, inflater)
        adapter.setListener(Callback())
        this.adapter = adapter
        list.adapter = adapter
        list.addItemDecoration(ItemDecorationImpl(adapter))
        render()
        list.clipToPadding = false
        list.setPadding(0, 0, 0, bottomOffset)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                listener?.onScrolled(recyclerView.canScrollVertically(1))
            }
        })
        recycler = list
        return list
    }

    override fun onDestroyView() {
        recycler = null
        adapter = null
    }

    override fun onDestroy() {
        disposables.dispose()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        recycler?.adapter?.notifyDataSetChanged()
    }

    fun onResume() {
        if (resumed) return
        resumed = true
        disposables.add(config.imEngine.observeEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onEvent(it) })
        load()
    }

    fun onPause() {
        resumed = false
        disposables.clear()
    }

    private fun onEvent(event: EngineEvent) {
        val forPeer = (event is OnMsgSendEvent && event.dialogId == peerId) ||
                (event is ChangedAction && event.msgIds.indexOfKey(peerId) >= 0)
        if (forPeer) load()
    }

    private fun load() {
        if (peerId == 0) return
        loading = true
        val peer = peerId
        disposables.add(config.imEngine.executeAsync(requestTag, MsgHistoryCmd(peer, config.msgLimit))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ history ->
                    loading = false
                    if (peer != peerId) return@subscribe
                    msgs.clear()
                    msgs.addAll(history)
                    render()
                    if (msgVkId > 0) scrollToMsg(msgVkId, false) else scrollToBottom()
                }, { loading = false }))
    }

    /**
     * Gives the adapter the messages as entries (date separators and each message's parts) and the selection
     */
    private fun render() {
        val adapter = adapter ?: return
        adapter.setEntries(EntryList(EntryBuilder.buildEntries(MsgList().apply { list.addAll(msgs) }, -1)))
        adapter.setSelection(IntArraySet().apply { selected.forEach { add(it.localId) } })
    }

    /**
     * The list position of a message's first part
     */
    private fun indexOf(msgVkId: Int): Int {
        val adapter = adapter ?: return -1
        return (0 until adapter.itemCount).firstOrNull { adapter.getEntry(it)?.msg?.vkId == msgVkId } ?: -1
    }

    fun scrollToMsg(msgVkId: Int, smooth: Boolean) {
        val index = indexOf(msgVkId)
        if (index < 0) return
        if (smooth) recycler?.smoothScrollToPosition(index) else recycler?.scrollToPosition(index)
    }

    fun jumpToMsg(msgVkId: Int) = scrollToMsg(msgVkId, false)

    fun highlightMsg(msgVkId: Int) {
        val index = indexOf(msgVkId)
        val holder = recycler?.findViewHolderForAdapterPosition(index) ?: return
        holder.itemView.isPressed = true
        holder.itemView.postDelayed({ holder.itemView.isPressed = false }, 1000)
    }

    /**
     * Scrolls to a message, then runs what was asked
     */
    fun revealMsg(msg: Msg, then: () -> Unit) {
        scrollToMsg(msg.vkId, false)
        then()
    }

    fun scrollToBottom() {
        recycler?.scrollToPosition(Math.max(0, (adapter?.itemCount ?: 0) - 1))
    }

    /**
     * The view that shows an attach, found by its local id
     */
    fun findAttachView(attachLocalId: Int): View? {
        val list = recycler ?: return null
        val msg = msgs.firstOrNull { msg -> msg is MsgFromUser && msg.attachList.any { it.localId == attachLocalId } }
        return list.findViewHolderForAdapterPosition(indexOf(msg?.vkId ?: return null))?.itemView
    }

    fun sendText(bot: String, source: MsgSendSource, text: String) {
        send(text, emptyList(), 0, Consumer { }, Action { })
    }

    fun sendAttach(accountId: Int, attach: Attach, source: MsgSendSource, onStart: Consumer<Any>, onEnd: Action) {
        send("", if (attach is AttachSticker) emptyList() else listOf(attach), (attach as? AttachSticker)?.id ?: 0, onStart, onEnd)
    }

    fun sendMsg(accountId: Int, body: String, attaches: List<Attach>, checkedIds: IntSet, source: MsgSendSource,
                onStart: Consumer<Any>, onEnd: Action) {
        val editing = editingMsg
        editingMsg = null
        send(body, attaches, 0, onStart, onEnd, editing?.vkId ?: 0)
    }

    private fun send(text: String, attaches: List<Attach>, stickerId: Int, onStart: Consumer<Any>, onEnd: Action, editVkId: Int = 0) {
        val attachment = attaches.filterIsInstance<AttachWithId>().mapNotNull { a ->
            val type = if (a is AttachDoc) "doc" else null
            type?.let { "$it${a.ownerId}_${a.id}" }
        }.joinToString(",")
        onStart.accept(peerId)
        disposables.add(config.imEngine.executeAsync(requestTag, MsgSendCmd(peerId, text, attachment, stickerId, editVkId))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(onEnd)
                .subscribe({ load() }, { }))
    }

    /**
     * A tap selects while a selection is on; a long press starts or changes one
     */
    private inner class Callback : MsgListCallback {
        override fun onItemClick(position: Int) {
            if (itemsClickable && selected.isNotEmpty()) toggle(position)
        }

        override fun onItemLongClick(position: Int) {
            if (itemsClickable && listener?.canWrite() != false) toggle(position)
        }

        private fun toggle(localId: Int) {
            val msg = msgs.firstOrNull { it.localId == localId } ?: return
            if (!selected.remove(msg)) selected.add(msg)
            render()
            listener?.onSelectionChanged(ArrayList(selected))
        }

        override fun onMemberClick(member: Member) = Unit
        override fun onMsgClick(msg: Msg) = Unit
        override fun onStickerClick(msg: Msg, sticker: Sticker) = Unit
        override fun onAttachClick(msg: Msg, attach: Attach) = Unit
        override fun onFwdAttachClick(parentMsg: Msg, parentFwd: FwdMsg, attach: Attach) = Unit
        override fun onFwdAttachLongClick(parentMsg: Msg, parentFwd: FwdMsg, attach: Attach) = Unit
        override fun onAudioPlay(attaches: MessageAttaches, attachAudio: AttachAudio) = Unit
        override fun onAudioStop(attaches: MessageAttaches, attachAudio: AttachAudio) = Unit
        override fun onAudioProgress(attaches: MessageAttaches, attachAudio: AttachAudio, progress: Float) = Unit
        override fun onAudioMsgPlay(attaches: MessageAttaches, audioMsg: AttachAudioMsg) = Unit
        override fun onAudioMsgStop(attaches: MessageAttaches, audioMsg: AttachAudioMsg) = Unit
        override fun onAudioMsgProgress(attaches: MessageAttaches, audioMsg: AttachAudioMsg, progress: Float) = Unit
    }

    /**
     * The last messages of a dialog, from the server, oldest first
     */
    private class MsgHistoryCmd(private val peerId: Int, private val count: Int) : Command<List<Msg>>() {
        override fun execute(env: ImEngine2): List<Msg> = object : ApiRequest<List<Msg>>() {
            override fun execute(context: ApiCallContext): List<Msg> = context.execute(ApiExtendedRequest.Builder()
                    .method("messages.getHistory")
                    .param("peer_id", peerId)
                    .param("count", count)
                    .version("5.84")
                    .build()) { response ->
                val items = JSONObject(response).getJSONObject("response").getJSONArray("items")
                (items.length() - 1 downTo 0).map { MsgJsonParser.parse(items.getJSONObject(it)).apply { localId = vkId } }
            }
        }.call(env.apiManager)
    }

    /**
     * Sends a message to a dialog, or edits one sent before; answers the message's server id
     */
    private class MsgSendCmd(
            private val peerId: Int,
            private val text: String,
            private val attachment: String,
            private val stickerId: Int,
            private val editVkId: Int
    ) : Command<Int>() {
        override fun execute(env: ImEngine2): Int = object : ApiRequest<Int>() {
            override fun execute(context: ApiCallContext): Int {
                val b = ApiExtendedRequest.Builder()
                        .method(if (editVkId > 0) "messages.edit" else "messages.send")
                        .param("peer_id", peerId)
                b.param("message", text)
                if (attachment.isNotEmpty()) b.param("attachment", attachment)
                if (stickerId > 0) b.param("sticker_id", stickerId)
                if (editVkId > 0) b.param("message_id", editVkId) else b.param("random_id", Math.abs(System.nanoTime().toInt()))
                return context.execute(b.version("5.84").build()) { response -> JSONObject(response).getInt("response") }
            }
        }.call(env.apiManager)
    }
}
