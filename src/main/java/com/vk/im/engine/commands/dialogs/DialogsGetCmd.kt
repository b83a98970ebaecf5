package com.vk.im.engine.commands.dialogs

import android.util.SparseArray
import com.vk.core.extensions.valuesList
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.etc.GetMembersCommand
import com.vk.im.engine.internal.api_commands.dialogs.DialogsGetApiCmd
import com.vk.im.engine.internal.merge.messages.MessagesMergeCommand
import com.vk.im.engine.models.ContentIds
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.dialogs.DialogsGetResult
import com.vk.im.engine.models.dialogs.DialogsHistory
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.utils.PeerUtils
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.engine.utils.ids.MsgIdsCollector

/**
 * A page of the dialog list, latest first, with the members it names. [Source.CACHE] reads the stored dialogs;
 * [Source.NETWORK] loads the page from the server and stores it; [Source.ACTUAL] does so when the stored ones
 * don't fill the page and the server may have more.
 */
class DialogsGetCmd(val args: DialogsGetArgs) : Command<DialogsGetResult>() {

    override fun execute(env: ImEngine2): DialogsGetResult {
        var history = if (args.source == Source.NETWORK) null else fromCache(env)
        if (history == null || (args.source == Source.ACTUAL && history.list.size < args.limit && history.hasHistoryBefore)) {
            history = fromNetwork(env)
        }
        val ids = MsgIdsCollector.collect(history.latestMsg.valuesList())
        for (dialog in history.list) addPeer(dialog.id, ids)
        val members = env.submitCommandDirect(this, GetMembersCommand.Builder()
                .setIds(ids)
                .setSource(if (args.source == Source.CACHE) Source.CACHE else Source.ACTUAL)
                .setAwaitNetwork(args.isAwaitNetwork)
                .setChangerTag(args.changerTag)
                .build())
        return DialogsGetResult(history, members)
    }

    private fun fromCache(env: ImEngine2): DialogsHistory {
        val sm = env.storageManager
        // Read before the dialogs: a load that stores them and this mark at once then never leaves an empty, complete list
        val complete = sm.keyValue.getBoolean(completeKey()) == true
        val matching = sm.database().dialogs().all
                .filter { it.weight < args.since && (args.filter == DialogsFilter.ALL || it.countUnread > 0) }
                .sortedByDescending { it.weight }
        val history = DialogsHistory()
        history.list.addAll(matching.take(args.limit))
        val lastIds = IntArrayList()
        for (dialog in history.list) lastIds.add(dialog.weight.value.toInt())
        val latest = sm.database().msgs().getByVkIds(lastIds)
        for (dialog in history.list) latest[dialog.weight.value.toInt()]?.let { history.latestMsg.put(dialog.id, it) }
        history.hasHistoryBeforeCached = matching.size > args.limit
        history.hasHistoryBefore = history.hasHistoryBeforeCached || !complete
        history.hasHistoryAfter = !args.since.isMaximum()
        history.hasHistoryAfterCached = history.hasHistoryAfter
        return history
    }

    private fun fromNetwork(env: ImEngine2): DialogsHistory {
        val history = DialogsGetApiCmd(args.since, args.filter, args.limit, args.isAwaitNetwork).call(env.apiContext)
        MessagesMergeCommand(history.latestMsg.valuesList()).execute(env)
        env.storageManager.execTransaction<Unit> { sm ->
            for (dialog in history.list) sm.database().dialogs().put(dialog.id, dialog)
            if (!history.hasHistoryBefore) sm.keyValue.putBoolean(completeKey(), true)
        }
        history.hasHistoryAfterCached = history.hasHistoryAfter
        val loaded = SparseArray<Dialog>(history.list.size)
        for (dialog in history.list) loaded.put(dialog.id, dialog)
        if (loaded.size() > 0) env.changeNotifier.notifyDialogs(args.changerTag, EntityIntMap(loaded))
        return history
    }

    /**
     * Set once the server gave the last page of the filter's list, so the stored dialogs are all there are
     */
    private fun completeKey() = "dialogs_complete_" + args.filter.id

    private fun addPeer(peerId: Int, ids: ContentIds) {
        when (PeerUtils.getPeerType(peerId)) {
            PeerType.USER -> ids.userIds.add(PeerUtils.getId(peerId))
            PeerType.GROUP -> ids.groupIds.add(PeerUtils.getId(peerId))
            else -> Unit
        }
    }

    override fun toString() = "DialogsGetCmd(args=$args)"
}
