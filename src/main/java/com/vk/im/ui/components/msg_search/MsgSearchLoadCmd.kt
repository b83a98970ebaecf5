/*
 * Engine command that wraps one MsgsSearchCmd, built once from its arguments, and turns its result
 * into a new SearchState. The state gets the query, mode, source, end flags and current member, a
 * map of dialogs by id, and highlights for the query tokens found in the messages. withSource
 * copies a command with another source, so one search can be run against the cache and the
 * network. Equality and hashing go by the wrapped request only.
 */
package com.vk.im.ui.components.msg_search

import android.util.SparseArray
import com.vk.core.extensions.putAll
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.messages.MsgsSearchCmd
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.utils.QueryTokenizer
import com.vk.im.ui.components.dialogs_list.formatters.DialogFormatters

class MsgSearchLoadCmd(
        query: String,
        mode: SearchMode,
        source: Source,
        offset: Int = 20,
        count: Int = 20,
        peerId: Long? = null,
        msgId: Int? = null,
        withCache: Boolean = true
) : Command<SearchState>() {

    companion object {

        /**
         * Copies every parameter, with the source given.
         */
        fun withSource(cmd: MsgSearchLoadCmd, source: Source) : MsgSearchLoadCmd {
            return MsgSearchLoadCmd(
                    cmd.query,
                    cmd.mode,
                    source,
                    offset = cmd.offset,
                    count = cmd.count,
                    peerId = cmd.peerId,
                    msgId = cmd.msgId,
                    withCache = cmd.withCache)
        }
    }

    private val query = query
    val mode = mode
    var source = source
        private set
    private val offset = offset
    private val count = count
    private val peerId = peerId
    private val msgId = msgId
    private val withCache = withCache

    /**
     * Built at construction, so the request keeps the source given to the constructor.
     */
    private val request = MsgsSearchCmd(
            query,
            source,
            mode,
            offset,
            count,
            peerId,
            msgId,
            withCache
    )

    override fun execute(env: ImEngine2) : SearchState {
        val result = env.submitCommandDirect(this, request)
        val newState = SearchState()
        // The query tokens drive the highlights that DialogFormatters computes for the messages,
        // keyed by each message's vkId.
        val qPattern = QueryTokenizer.tokenize(query).tokens
        val queryHighlights = DialogFormatters.format(result.msgs, {
            it.vkId
        }, qPattern)
        newState.query = query
        newState.mode = mode
        newState.member = env.storageManager.member
        newState.isMsgsEnd = result.isMsgsEnd
        newState.isPeersEnd = result.isPeersEnd
        newState.source = source
        val dialogs = result.dialogs
        // Sized to the dialog count and keyed by dialog id. The entries of result.dialogsMap are
        // added through the putAll extension before the map is passed on.
        val dialogsById = SparseArray<Dialog>(dialogs.size)
        for (dialog in dialogs) {
            dialogsById.put(dialog.id, dialog)
        }
        newState.setResult(result.dialogs, result.members, dialogsById.putAll(result.dialogsMap), result.msgs, queryHighlights)
        return newState
    }

    override fun equals(other: Any?): Boolean {

        // Anything that is not a MsgSearchLoadCmd, null included, compares unequal, because the
        // request is never null.
        return request == (other as? MsgSearchLoadCmd)?.request
    }

    override fun hashCode() = request.hashCode() + 31

    override fun toString() = "MsgSearchLoadCmd[${request}]"
}
