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
    val peers = ArrayList<Dialog>()
    val msgs = ArrayList<Msg>()
    val members = MembersInfo()
    val dialogs = SparseArray<Dialog>()
    val highlights = SparseArray<CharSequence>()

    fun supports(mode: SearchMode) = this.mode == mode || this.mode == SearchMode.ALL

    fun setResult(peers: List<Dialog>, members: MembersInfo, dialogs: SparseArray<Dialog>, msgs: List<Msg>,
                  highlights: SparseArray<CharSequence>) {
        this.peers.addAll(peers)
        this.members.mergeWith(members)
        this.dialogs.putAll(dialogs)
        this.msgs.addAll(msgs)
        this.highlights.putAll(highlights)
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
        setResult(result.peers, result.members, result.dialogs, result.msgs, result.highlights)
    }

    fun clear() {
        isMsgsEnd = false
        isPeersEnd = false
        peers.clear()
        msgs.clear()
        members.assignFrom(MembersInfo())
        dialogs.clear()
        highlights.clear()
    }
}
