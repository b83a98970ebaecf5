/*
 * Keeps one dialog's message history in memory and shows it through a MsgListViewController. Each
 * load asks the server for the last `count` messages and replaces the whole list. Loads run when a
 * peer is set while resumed, on resume, on any engine event for the peer, after paging and after a
 * send. Engine events are observed only between onResume and onPause. All command results come
 * back on the main thread except the pin and important-mark calls, which are not observed. The
 * presenter reads and changes msgs and selected directly and calls back into render, so those
 * lists are shared state.
 */
package com.vk.im.ui.components.msg_list

import android.content.res.Configuration
import android.os.Bundle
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
import com.vk.im.engine.events.PeerListAction
import com.vk.im.engine.internal.bg_tasks.tasks.messages.send.MsgSendBgTask
import com.vk.im.engine.internal.api_commands.messages.MessagesMarkAsRead
import com.vk.im.engine.internal.parsers.MsgJsonParser
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgList
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.utils.PeerUtils
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntSet
import com.vk.im.ui.components.ViewComponent
import com.vk.im.ui.components.common.MsgAction
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListViewController
import com.vk.im.ui.components.viewcontrollers.popup.DelayedPoster
import com.vk.im.ui.components.viewcontrollers.popup.MsgActionPopups
import com.vk.im.ui.components.viewcontrollers.popup.PinnedMessageDialogs
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.EntryBuilder
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.EntryList
import com.vk.im.ui.views.sticker.StickerAnimationState
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * The messages of a dialog, last at the bottom: loaded from the server, reloaded when the engine
 * tells of new or changed ones, selected by a long press, a message's actions offered on a tap, read as they come
 * into sight, and sent from the screen's composer. Its view is a MsgListViewController, whose events
 * MsgListCallbacks hands to a MsgListPresenter.
 */
class MsgListComponent(private val config: MsgListConfig) : ViewComponent() {

    /**
     * What the list is loading now
     */
    class LoadState(val isLoadInit: Boolean, val isLoadMore: Boolean, val isLoadUpdate: Boolean)

    /**
     * A value of 0 means no dialog is set, and load then does nothing.
     */
    var peerId = 0
        private set
    /**
     * Server id of the message to scroll to after the next load; 0 scrolls to the bottom instead.
     */
    private var msgVkId = 0
    internal var listener: MsgListListener? = null
        private set
    /**
     * The history from the last load, replaced whole each time, in reverse of the server's order.
     */
    internal val msgs = ArrayList<Msg>()
    /**
     * Shared with the presenter, which adds and removes entries by localId; it is emptied when the
     * peer changes.
     */
    internal val selected = ArrayList<Msg>()
    /**
     * Read and cleared by the next sendMsg, so an edit applies to one send only.
     */
    private var editingMsg: MsgFromUser? = null
    /**
     * Server id given to reply, read and cleared by the next sendMsg.
     */
    private var replyVkId = 0
    private val presenter = MsgListPresenter(this, config)
    private var vc: MsgListViewController? = null
    private var popups: MsgActionPopups? = null
    private var pinDialogs: PinnedMessageDialogs? = null
    /**
     * How many messages a load asks for; it starts at one page and each loadMore adds one more
     * page.
     */
    private var count = config.msgLimit
    /**
     * Highest incoming server id already marked read; it goes back to 0 on a peer change so the
     * new dialog gets marked.
     */
    private var readUpTo = 0
    private var animateStickers = true
    private var bottomOffset = 0
    private var scrollEnabled = true
    internal var itemsClickable = true
        private set
    private var loading = false
    /**
     * Set when the next successful load should scroll; that load clears it.
     */
    private var scrollPending = false
    private var resumed = false
    /**
     * Cleared on pause, which drops event observation and in-flight requests while staying
     * reusable. It is disposed for good on destroy.
     */
    private val disposables = CompositeDisposable()
    private var ref = ""
    private var refSource = ""
    private var entryPoint = "unknown"

    val isObserving: Boolean
        get() = resumed

    val viewController: MsgListViewController?
        get() = vc

    /**
     * The isLoadMore flag is never set. A load with no messages yet counts as the first load, and
     * any other load counts as an update.
     */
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

    /**
     * Keeping the same peer keeps its messages and selection and only re-scrolls after the next
     * load. A new peer clears the messages and selection and renders an empty list at once.
     */
    fun setPeerAndMsg(peerId: Int, msgVkId: Int) {
        val changed = this.peerId != peerId
        this.peerId = peerId
        this.msgVkId = msgVkId
        if (changed) {
            readUpTo = 0
            msgs.clear()
            selected.clear()
            render()
        }
        scrollPending = true
        // When not resumed, the pending load and scroll wait for onResume.
        if (resumed) load()
    }

    fun setRef(ref: String?, refSource: String?, entryPoint: String?) {
        this.ref = ref ?: ""
        this.refSource = refSource ?: ""
        this.entryPoint = entryPoint ?: "unknown"
    }

    fun setStickerSettings(animateStickers: Boolean) {
        this.animateStickers = animateStickers
        // Before the view exists, only the flag is stored; onCreateView applies it.
        vc?.adapter?.setStickerState(if (animateStickers) StickerAnimationState.PLAY else StickerAnimationState.PAUSE)
    }

    fun setBottomOffset(offset: Int) {
        bottomOffset = offset
        vc?.setBottomOffset(offset)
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
        // A lambda rather than a value, so each call reads the current scrollEnabled, even one set
        // after the view was made.
        val vc = MsgListViewController(inflater) { scrollEnabled }
        vc.callback = MsgListCallbacks(presenter)
        vc.onRead = { markRead(it) }
        vc.setBottomOffset(bottomOffset)
        // The stickers' animations come by the engine's sticker loader
        config.imEngine.config.stickerLoader?.let { vc.adapter.setEngineCallback(it) }
        vc.adapter.setStickerState(if (animateStickers) StickerAnimationState.PLAY else StickerAnimationState.PAUSE)
        vc.recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is true while content remains below, that is, while the
                // list is away from its bottom.
                listener?.onScrolled(recyclerView.canScrollVertically(1))
            }
        })
        this.vc = vc
        popups = MsgActionPopups(inflater.context, DelayedPoster())
        pinDialogs = PinnedMessageDialogs(inflater.context, DelayedPoster())
        // Shows messages that were loaded before the view existed.
        render()
        return vc.view
    }

    override fun onDestroyView() {
        // Closes any open popup so none outlives the view; later popup calls see null and do
        // nothing.
        popups?.dismissAll()
        popups = null
        pinDialogs?.dismissAll()
        pinDialogs = null
        vc = null
    }

    override fun onDestroy() {
        disposables.dispose()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Rebinds every row so they take the new configuration.
        vc?.adapter?.notifyDataSetChanged()
    }

    fun onResume() {
        // A second onResume must not subscribe to events twice.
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
        // Only events for this peer matter. For ChangedAction, msgIds is keyed by dialog id, so a
        // key equal to peerId marks the event as relevant.
        val forPeer = (event is OnMsgSendEvent && event.dialogId == peerId) ||
                (event is PeerListAction && event.dialogId == peerId) ||
                (event is ChangedAction && event.msgIds.indexOfKey(peerId) >= 0)
        if (forPeer) load()
    }

    internal fun reload() = load()

    /**
     * Older messages: the history again, longer by a page
     */
    internal fun loadMore() {
        // A short page means there is no older history. With a page of 50, a full 50 raises count
        // to 100 and reloads; 30 messages back means the start was reached, so it stops.
        if (loading || msgs.size < count) return
        count += config.msgLimit
        load()
    }

    private fun load() {
        if (peerId == 0) return
        loading = true
        // The peer is captured so a reply that arrives after a switch to another dialog is
        // dropped.
        val peer = peerId
        disposables.add(config.imEngine.executeAsync(requestTag, MsgHistoryCmd(peer, count))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ history ->
                    loading = false
                    if (peer != peerId) return@subscribe
                    msgs.clear()
                    msgs.addAll(history)
                    render()
                    if (scrollPending) {
                        scrollPending = false
                        // scrollToMsg does nothing when the target message is not among the loaded
                        // ones.
                        if (msgVkId > 0) scrollToMsg(msgVkId, false) else scrollToBottom()
                    }
                }, { loading = false }))
    }

    /**
     * Gives the adapter the messages as entries (date separators and each message's parts) and the selection
     */
    internal fun render() {
        val vc = vc ?: return
        // The entries are built from a copy of msgs, so later changes to msgs do not touch the
        // adapter until the next render.
        vc.adapter.setEntries(EntryList(EntryBuilder.buildEntries(MsgList().apply { list.addAll(msgs) }, -1)))
        // The selection is passed by localId, which for loaded messages equals the server id.
        vc.adapter.setSelection(IntArraySet().apply { selected.forEach { add(it.localId) } })
        vc.onDataChanged()
    }

    /**
     * The actions a message's menu offers, and what each does through MsgListCallbacks
     */
    internal fun showMsgActions(msg: Msg) {
        // Own means an outgoing message from the user; only such a message can be retried or
        // edited.
        val own = msg is MsgFromUser && !msg.isIncoming
        // The order here is the menu's order, and takeIf drops an action whose test fails. REPLY
        // is hidden only when a listener says it can't write; with no listener it stays. FORWARD
        // and DELETE are always offered.
        val actions = listOfNotNull(
                MsgAction.RETRY.takeIf { own && msg.isNotSent() },
                MsgAction.REPLY.takeIf { listener?.canWrite() != false },
                MsgAction.FORWARD, MsgAction.PIN.takeIf { msg.isSent() && PeerUtils.getPeerType(peerId) == PeerType.CHAT },
                MsgAction.COPY.takeIf { msg is MsgFromUser && msg.text.isNotEmpty() },
                MsgAction.EDIT.takeIf { own && msg.isSent() }, MsgAction.DELETE)
        // Delete and pin are done here; every other action goes to the view's callback.
        popups?.showMsgActions(actions, { action ->
            when (action) {
                MsgAction.DELETE -> deleteMsgs(listOf(msg))
                MsgAction.PIN -> pinMsg(msg)
                else -> vc?.callback?.onMsgAction(action, msg)
            }
        }, null)
    }

    fun deleteMsgs(list: List<Msg>) {
        // Runs only after the user confirms. Ids are joined with commas, so 12 and 15 send
        // "12,15". A success reloads the list, and a failure is dropped.
        popups?.showDeleteSubmit(list.size, false, false) {
            disposables.add(config.imEngine.executeAsync(requestTag, ApiCmd("messages.delete", "message_ids", list.joinToString(",") { "${it.vkId}" }))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ load() }, { }))
        }
    }

    /**
     * Once confirmed, pins the message in the chat on the server; the chat's pinned bar then shows it
     */
    private fun pinMsg(msg: Msg) {
        pinDialogs?.showAttachSubmit {
            // The result is not observed here. The ChangedAction that PinCmd emits makes onEvent
            // reload this peer.
            disposables.add(config.imEngine.executeAsync(requestTag, PinCmd(peerId, msg)).subscribe({ }, { }))
        }
    }

    internal fun markImportant(msg: Msg) {
        disposables.add(config.imEngine.executeAsync(requestTag, ApiCmd("messages.markAsImportant", "message_ids", "${msg.vkId}"))
                .subscribe({ }, { }))
    }

    /**
     * Marks the dialog read on the server up to a message that came into sight, once for each newer one
     */
    private fun markRead(msg: Msg) {
        // Only incoming messages newer than the mark are sent, once each. With readUpTo at 100,
        // seeing 105 moves it to 105 and calls the server. If that call fails while the peer and
        // the mark are still unchanged, it returns to 100 so that seeing the message again
        // retries.
        if (msg.vkId <= readUpTo || !msg.isIncoming) return
        val prev = readUpTo
        readUpTo = msg.vkId
        val peer = peerId
        disposables.add(config.imEngine.executeAsync(requestTag, object : Command<Boolean>() {
            override fun execute(env: ImEngine2) = MessagesMarkAsRead(peer, msg.vkId, true).call(env.apiManager)
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { if (peer == peerId && readUpTo == msg.vkId) readUpTo = prev }))
    }

    /**
     * The composer takes the message, which the next send answers
     */
    internal fun reply(msg: Msg) {
        // The id is kept for the next sendMsg, and the screen gets the message to show in its
        // composer.
        replyVkId = msg.vkId
        listener?.onForward(listOf(msg))
    }

    /**
     * Sends the text and attaches again as a new message, not as an edit or a reply.
     */
    internal fun resend(msg: MsgFromUser) = send(msg.text, msg.attachList, 0, Consumer { }, Action { })

    /**
     * The list position of a message's first part
     */
    private fun indexOf(msgVkId: Int): Int {
        val adapter = vc?.adapter ?: return -1
        // Scans the adapter's entries in order and returns the first whose message has this server
        // id, or -1 when none does.
        return (0 until adapter.itemCount).firstOrNull { adapter.getEntry(it)?.msg?.vkId == msgVkId } ?: -1
    }

    fun scrollToMsg(msgVkId: Int, smooth: Boolean) {
        val index = indexOf(msgVkId)
        if (index < 0) return
        if (smooth) vc?.recycler?.smoothScrollToPosition(index) else vc?.recycler?.scrollToPosition(index)
    }

    fun jumpToMsg(msgVkId: Int) = scrollToMsg(msgVkId, false)

    fun highlightMsg(msgVkId: Int) {
        val index = indexOf(msgVkId)
        val holder = vc?.recycler?.findViewHolderForAdapterPosition(index) ?: return
        // The pressed look lasts 1000 ms and shows only when the row's holder is laid out.
        holder.itemView.isPressed = true
        holder.itemView.postDelayed({ holder.itemView.isPressed = false }, 1000)
    }

    /**
     * Scrolls to a message, then runs what was asked
     */
    fun revealMsg(msg: Msg, then: () -> Unit) {
        // The scroll is only requested here, so then runs at once and not after the scroll
        // finishes.
        scrollToMsg(msg.vkId, false)
        then()
    }

    fun scrollToBottom() {
        vc?.scrollToLast(false, true)
    }

    /**
     * The view that shows an attach, found by its local id
     */
    fun findAttachView(attachLocalId: Int): View? {
        val list = vc?.recycler ?: return null
        val msg = msgs.firstOrNull { msg -> msg is MsgFromUser && msg.attachList.any { it.localId == attachLocalId } }
        // The row found is the first one of the message that holds the attach; null when no loaded
        // message has it or the row is off screen.
        return list.findViewHolderForAdapterPosition(indexOf(msg?.vkId ?: return null))?.itemView
    }

    fun sendText(bot: String, source: MsgSendSource, text: String) {
        // Sends plain text with no attaches, sticker, reply or forward.
        send(text, emptyList(), 0, Consumer { }, Action { })
    }

    fun sendAttach(accountId: Int, attach: Attach, source: MsgSendSource, onStart: Consumer<Any>, onEnd: Action) {
        // A sticker goes as sticker_id and never as an attachment: a sticker with id 7 sends an
        // empty list and 7, while any other attach sends a one-item list and 0.
        send("", if (attach is AttachSticker) emptyList() else listOf(attach), (attach as? AttachSticker)?.id ?: 0, onStart, onEnd)
    }

    /**
     * The composer's message; its checked messages (their ids are the server's, as the list loads them) go as
     * forwarded ones, or as the message it answers when it is the one the user replied to
     */
    fun sendMsg(accountId: Int, body: String, attaches: List<Attach>, checkedIds: IntSet, source: MsgSendSource,
                onStart: Consumer<Any>, onEnd: Action) {
        val editing = editingMsg
        editingMsg = null
        // The reply applies only when exactly one message is checked and it is the one replied to.
        // With replyVkId 42, checking {42} gives replyTo 42 and nothing forwarded. Checking {42,
        // 43} gives replyTo 0 and forwards "42,43".
        val replyTo = replyVkId.takeIf { checkedIds.size() == 1 && checkedIds.contains(it) } ?: 0
        // The reply target is cleared whether or not it was used.
        replyVkId = 0
        val forwarded = if (replyTo > 0) "" else (0 until checkedIds.size()).joinToString(",") { "${checkedIds.get(it)}" }
        send(body, attaches, 0, onStart, onEnd, editing?.vkId ?: 0, replyTo, forwarded)
    }

    private fun send(text: String, attaches: List<Attach>, stickerId: Int, onStart: Consumer<Any>, onEnd: Action, editVkId: Int = 0,
                     replyTo: Int = 0, forwarded: String = "") {
        // Each attach the server knows by owner and id becomes "type{ownerId}_{id}", so a photo
        // with owner 5 and id 9 gives "photo5_9". Any other kind is dropped from the string.
        val attachment = attaches.mapNotNull { a ->
            when (a) {
                is AttachImage -> "photo${a.ownerId}_${a.id}"
                is AttachAudio -> "audio${a.ownerId}_${a.id}"
                is AttachVideo -> "video${a.ownerId}_${a.id}"
                is AttachDoc -> "doc${a.ownerId}_${a.id}"
                is AttachWall -> "wall${a.ownerId}_${a.postId}"
                else -> null
            }
        }.joinToString(",")
        // onStart gets the peer id before the command is queued.
        onStart.accept(peerId)
        // Attaches still on the device go by the engine's send task, which uploads them first
        val cmd = if (attaches.any { it.syncState == AttachSyncState.UPLOAD_REQUIRED }) MsgUploadSendCmd(peerId, text, attaches)
        else MsgSendCmd(peerId, text, attachment, stickerId, editVkId, replyTo, forwarded)
        // onEnd runs on both success and failure. A success sets scrollPending and reloads, so the
        // list scrolls again: to msgVkId when one is set, else to the bottom.
        disposables.add(config.imEngine.executeAsync(requestTag, cmd)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(onEnd)
                .subscribe({ scrollPending = true; load() }, { }))
    }

    /**
     * The last messages of a dialog, from the server, oldest first
     */
    private class MsgHistoryCmd(private val peerId: Int, private val count: Int) : Command<List<Msg>>() {
        /**
         * Runs on the engine's side and blocks on the request, returning the parsed messages.
         */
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
            private val editVkId: Int,
            private val replyTo: Int,
            private val forwarded: String
    ) : Command<Int>() {
        override fun execute(env: ImEngine2): Int = object : ApiRequest<Int>() {
            override fun execute(context: ApiCallContext): Int {
                // A non-zero editVkId switches the call from sending a new message to editing that
                // one.
                val b = ApiExtendedRequest.Builder()
                        .method(if (editVkId > 0) "messages.edit" else "messages.send")
                        .param("peer_id", peerId)
                b.param("message", text)
                if (attachment.isNotEmpty()) b.param("attachment", attachment)
                if (stickerId > 0) b.param("sticker_id", stickerId)
                if (replyTo > 0) b.param("reply_to", replyTo)
                if (forwarded.isNotEmpty()) b.param("forward_messages", forwarded)
                // An edit names its message. A new message instead gets a random_id taken from the
                // clock, made non-negative by abs.
                if (editVkId > 0) b.param("message_id", editVkId) else b.param("random_id", Math.abs(System.nanoTime().toInt()))
                // The response field is read as the integer the command answers.
                return context.execute(b.version("5.84").build()) { response -> JSONObject(response).getInt("response") }
            }
        }.call(env.apiManager)
    }

    /**
     * Stores a message whose attaches are still on the device and sends it as the engine's send task does,
     * uploading them first
     */
    private class MsgUploadSendCmd(private val peerId: Int, private val text: String, private val attaches: List<Attach>) : Command<Int>() {
        /**
         * Runs on the engine's side and blocks until the send task completes.
         */
        override fun execute(env: ImEngine2): Int {
            val msg = MsgFromUser()
            msg.dialogId = peerId
            msg.text = text
            // Attaches are numbered 1 to n within this message, so the send task can tell them
            // apart.
            attaches.forEachIndexed { i, a -> a.localId = i + 1 }
            // A photo the account uploads is its own (the save tells its id and album)
            attaches.filterIsInstance<AttachImage>().filter { it.syncState == AttachSyncState.UPLOAD_REQUIRED }.forEach { it.ownerId = env.userId }
            msg.attachList.addAll(attaches)
            // The message is stored first, which gives it the localId the send task is told about.
            env.storageManager.database().msgs().put(msg)
            env.bgTaskManager.submit(null, MsgSendBgTask.Builder().setDialogId(peerId).setMsgLocalId(msg.localId).build()).get()
            // After the task, the stored message is read again for its server id; 0 when it is
            // gone or has none.
            return env.storageManager.database().msgs().getByLocalId(msg.localId)?.vkId ?: 0
        }
    }

    /**
     * Pins a message of a chat on the server, then tells the engine's observers that the chat's messages changed
     */
    private class PinCmd(private val peerId: Int, private val msg: Msg) : Command<Unit>() {
        override fun execute(env: ImEngine2) {
            // The ChangedAction carries this peer, so a component showing it reloads through
            // onEvent.
            ApiCmd("messages.pin", "peer_id", "$peerId", "message_id", "${msg.vkId}").execute(env)
            env.emitEvent(this, ChangedAction(this, peerId, msg.localId))
        }
    }

    /**
     * A method of the server that answers nothing the list needs, with its params as name, value pairs
     */
    private class ApiCmd(private val method: String, private vararg val params: String) : Command<Unit>() {
        override fun execute(env: ImEngine2) = object : ApiRequest<Unit>() {
            override fun execute(context: ApiCallContext) {
                val b = ApiExtendedRequest.Builder().method(method)
                // Params are read as name and value pairs: ("message_ids", "12,15") sends
                // message_ids=12,15. An odd count fails when params[i + 1] is read.
                for (i in params.indices step 2) b.param(params[i], params[i + 1])
                // The response body is ignored; only success or failure reaches the caller.
                context.execute(b.version("5.84").build()) { }
            }
        }.call(env.apiManager)
    }
}
