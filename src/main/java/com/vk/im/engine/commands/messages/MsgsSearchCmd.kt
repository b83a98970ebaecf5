/*
 * Searches dialogs and messages for a text and gathers what a screen needs to show the hits: the
 * dialogs, the messages, the dialogs those messages sit in, and the members they name. execute
 * picks each part by mode and source. Stored data is filtered locally; otherwise the server is
 * asked through the private helpers. The member lookup goes to GetMembersCommand with the matching
 * source. The dialogs map covers only message dialogs missing from the dialog hits.
 */
package com.vk.im.engine.commands.messages

import android.util.SparseArray
import com.vk.core.extensions.valuesList
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiRequest
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.etc.GetMembersCommand
import com.vk.im.engine.internal.api_commands.dialogs.DialogsGetByIdApiCmd
import com.vk.im.engine.internal.merge.messages.MessagesMergeCommand
import com.vk.im.engine.internal.parsers.MsgJsonParser
import com.vk.im.engine.models.ContentIds
import com.vk.im.engine.models.MembersInfo
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.utils.PeerUtils
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.engine.utils.ids.MsgIdsCollector
import org.json.JSONObject

/**
 * The dialogs whose names and the messages whose texts hold the query, with the users and groups they name.
 * [Source.CACHE] looks through the stored dialogs and messages; otherwise the server searches
 * (messages.searchConversations, messages.search from [offset], in the dialog [peerId] when given), and with
 * [withCache] the messages found are stored.
 */
data class MsgsSearchCmd(
        val query: String,
        val source: Source,
        val mode: SearchMode,
        val offset: Int,
        val count: Int,
        val peerId: Long?,
        val msgId: Int?,
        val withCache: Boolean
) : Command<MsgsSearchCmd.Result>() {

    class Result(
            val dialogs: List<Dialog>,
            val dialogsMap: SparseArray<Dialog>,
            val msgs: List<Msg>,
            val members: MembersInfo,
            val isPeersEnd: Boolean,
            val isMsgsEnd: Boolean
    )

    override fun execute(env: ImEngine2): Result {
        val cache = source == Source.CACHE
        /**
         * MESSAGES mode skips the dialog search entirely, so the dialog list is empty.
         */
        val dialogs = when {
            mode == SearchMode.MESSAGES -> emptyList()
            cache -> dialogsFromCache(env)
            else -> dialogsFromNetwork(env)
        }
        var msgsEnd = true
        /**
         * PEERS mode leaves messages empty, and msgsEnd stays true.
         */
        val msgs = when {
            mode == SearchMode.PEERS -> emptyList()
            // Only MsgFromUser messages count, matched case-insensitively on their text, within
            // one dialog when peerId is set. Example: 50 matches, offset 20, count 30: 30 remain
            // after drop, 30 <= 30 so msgsEnd is true and all 30 are kept.
            cache -> env.storageManager.database().msgs().getAll()
                    .filter { (peerId == null || it.dialogId.toLong() == peerId) && it is MsgFromUser && it.text.contains(query, true) }
                    .drop(offset).also { msgsEnd = it.size <= count }.take(count)
            else -> msgsFromNetwork(env).also { msgsEnd = it.second }.first
        }
        /**
         * Ids named by the messages are collected first; the dialog hits then add their user or
         * group peer.
         */
        val ids = MsgIdsCollector.collect(msgs)
        for (dialog in dialogs) addPeer(dialog.id, ids)
        val members = env.submitCommandDirect(this, GetMembersCommand.Builder()
                .setIds(ids)
                .setSource(if (cache) Source.CACHE else Source.ACTUAL)
                .build())
        val msgDialogIds = IntArrayList()
        /**
         * Dialogs already among the dialog hits are left out, so only other dialogs are looked up.
         */
        for (msg in msgs) if (dialogs.none { it.id == msg.dialogId }) msgDialogIds.add(msg.dialogId)
        /**
         * With no ids left, storage is asked even for a network search, so no server request is
         * made.
         */
        val dialogsMap = if (cache || msgDialogIds.isEmpty()) env.storageManager.database().dialogs().getByIds(msgDialogIds)
                else DialogsGetByIdApiCmd(msgDialogIds, false).call(env.apiContext)
        /**
         * isPeersEnd is always true here.
         */
        return Result(dialogs, dialogsMap, msgs, members, true, msgsEnd)
    }

    private fun dialogsFromCache(env: ImEngine2): List<Dialog> {
        val sm = env.storageManager
        // A dialog matches by its user's first and last name, its group's title or its chat title,
        // case-insensitively; a peer missing from storage never matches. The hits are ordered by
        // weight, heaviest first, and cut to count.
        return sm.database().dialogs().all.filter { dialog ->
            val id = PeerUtils.getId(dialog.id)
            when (PeerUtils.getPeerType(dialog.id)) {
                PeerType.USER -> sm.database().users().getById(IntArrayList.of(id)).get(id)
                        ?.let { "${it.firstNameNom} ${it.lastNameNom}".contains(query, true) } ?: false
                PeerType.GROUP -> sm.database().groups().getByIds(IntArrayList.of(id)).get(id)?.title?.contains(query, true) ?: false
                else -> dialog.chatSettings?.title?.contains(query, true) ?: false
            }
        }.sortedByDescending { it.weight }.take(count)
    }

    private fun dialogsFromNetwork(env: ImEngine2): List<Dialog> {
        val peers = object : ApiRequest<IntArrayList>() {
            override fun execute(context: com.vk.im.api.ApiCallContext) = context.execute(ApiExtendedRequest.Builder()
                    .method("messages.searchConversations")
                    .param("q", query)
                    .param("count", count)
                    .version("5.84")
                    .build()) {
                val items = JSONObject(it).getJSONObject("response").getJSONArray("items")
                IntArrayList().apply { for (i in 0 until items.length()) add(items.getJSONObject(i).getJSONObject("peer").getInt("id")) }
            }
        }.call(env.apiContext)
        // messages.searchConversations gives only peer ids; the full dialogs are then loaded by
        // id.
        val found = DialogsGetByIdApiCmd(peers, false).call(env.apiContext)
        // Keeps the search order and drops peers the second request did not return.
        return (0 until peers.size()).mapNotNull { found.get(peers.get(it)) }
    }

    private fun msgsFromNetwork(env: ImEngine2): Pair<List<Msg>, Boolean> {
        val (msgs, total) = object : ApiRequest<Pair<List<Msg>, Int>>() {
            override fun execute(context: com.vk.im.api.ApiCallContext) = context.execute(ApiExtendedRequest.Builder()
                    .method("messages.search")
                    .param("q", query)
                    .param("peer_id", peerId?.toString())
                    .param("offset", offset)
                    .param("count", count)
                    .version("5.84")
                    .build()) {
                val response = JSONObject(it).getJSONObject("response")
                val items = response.getJSONArray("items")
                Pair((0 until items.length()).map { i -> MsgJsonParser.parse(items.getJSONObject(i)) as Msg }, response.getInt("count"))
            }
        }.call(env.apiContext)
        // With withCache the list returned by MessagesMergeCommand is kept instead of the parsed
        // one.
        val kept = if (withCache) env.submitCommandDirect(this, MessagesMergeCommand(msgs)) else msgs
        // The end is reached once this page reaches the server's total: offset 20 plus 15 messages
        // against a total of 35 gives true.
        return Pair(kept, offset + msgs.size >= total)
    }

    /**
     * Chats and other peers that are neither users nor groups add no ids.
     */
    private fun addPeer(peerId: Int, ids: ContentIds) {
        when (PeerUtils.getPeerType(peerId)) {
            PeerType.USER -> ids.userIds.add(PeerUtils.getId(peerId))
            PeerType.GROUP -> ids.groupIds.add(PeerUtils.getId(peerId))
            else -> Unit
        }
    }
}
