package com.vk.im.ui.components.msg_search

import android.util.SparseArray
import com.vk.core.extensions.putAll
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MembersInfo
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg

/**
 * What a message search has found so far: the dialogs and messages of its pages, with their members, the
 * dialogs of the messages and the messages' texts with the query marked
 */
class SearchState(var query: String = "", var mode: SearchMode? = null) {
    var member: Member? = null
    var source: Source = Source.NETWORK
    var isMsgsEnd = false
    var isPeersEnd = false
    val dialogs = ArrayList<Dialog>()
    val msgs = ArrayList<Msg>()
    val profiles = MembersInfo()
    val dialogMap = SparseArray<Dialog>()
    val sequences = SparseArray<CharSequence>()

    // The same, under the names the search's tabs read them by
    val peers: List<Dialog> get() = dialogs
    val messages: List<Msg> get() = msgs
    val isDialogsFull get() = isPeersEnd
    fun isMsgsFull() = isMsgsEnd
    val filter get() = query

    /**
     * A tab's part changes with a result of its mode, or when it holds nothing (a new query cleared it)
     */
    val isPeersChanged get() = supports(SearchMode.PEERS) || dialogs.isEmpty()
    val isMessagesChanged get() = supports(SearchMode.MESSAGES) || msgs.isEmpty()

    /**
     * The dialogs' tab's part: the dialogs alone; messagesData is the messages' tab's
     */
    val peersData get() = part(dialogs, emptyList(), isPeersEnd, true)
    val messagesData get() = part(emptyList(), msgs, true, isMsgsEnd)

    private fun part(dialogs: List<Dialog>, msgs: List<Msg>, peersEnd: Boolean, msgsEnd: Boolean) = SearchState(query, mode).also {
        it.member = member
        it.source = source
        it.isPeersEnd = peersEnd
        it.isMsgsEnd = msgsEnd
        it.setResult(dialogs, profiles, dialogMap, msgs, sequences)
    }

    fun supports(mode: SearchMode) = this.mode == mode || this.mode == SearchMode.ALL

    /**
     * Adds a page; a dialog or message already there (a mode asked again for the same query) is not added twice
     */
    fun setResult(peers: List<Dialog>, members: MembersInfo, dialogs: SparseArray<Dialog>, msgs: List<Msg>,
                  highlights: SparseArray<CharSequence>) {
        peers.filterTo(this.dialogs) { dialog -> this.dialogs.none { it.id == dialog.id } }
        this.profiles.mergeWith(members)
        this.dialogMap.putAll(dialogs)
        msgs.filterTo(this.msgs) { msg -> this.msgs.none { it.vkId == msg.vkId } }
        this.sequences.putAll(highlights)
    }

    /**
     * Takes a loaded page: its settings, and its dialogs and messages after the ones found before
     */
    fun update(result: SearchState) {
        query = result.query
        mode = result.mode
        member = result.member
        source = result.source
        isMsgsEnd = result.isMsgsEnd
        isPeersEnd = result.isPeersEnd
        setResult(result.dialogs, result.profiles, result.dialogMap, result.msgs, result.sequences)
    }

    fun clear() {
        isMsgsEnd = false
        isPeersEnd = false
        dialogs.clear()
        msgs.clear()
        profiles.assignFrom(MembersInfo())
        dialogMap.clear()
        sequences.clear()
    }
}
