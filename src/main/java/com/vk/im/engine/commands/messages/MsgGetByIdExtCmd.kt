/*
 * Loads messages by local id through MsgGetByIdCmd, then loads the profiles and communities those
 * messages refer to, and returns both together. The message step must run first, because the
 * member ids are collected from its result; both steps get the same source, network-wait flag and
 * changer tag.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.etc.GetMembersCommand
import com.vk.im.engine.commands.etc.GetMembersInfoCommand
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.messages.MsgsWithMembers
import com.vk.im.engine.utils.ids.MsgIdsCollector
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.emptyIntList

/**
 * Версия [MsgGetByIdCmd] с дополнительным подзапросом на загрузку профилей/сообществ,
 * найденных в полученных сообщениях.
 */
@Suppress("CanBeParameter")
data class MsgGetByIdExtCmd(
        val msgLocalIds: IntCollection = emptyIntList(),
        val source: Source = Source.CACHE,
        val isAwaitNetwork: Boolean = false,
        val changerTag: Any ?= null
) : Command<MsgsWithMembers>() {
    /**
     * Wraps a single local id in a one-element list.
     */
    constructor(msgLocalId: Int, source: Source, isAwaitNetwork: Boolean, changerTag: Any?)
            : this(IntArrayList.of(msgLocalId), source, isAwaitNetwork, changerTag)

    override fun execute(env: ImEngine2): MsgsWithMembers {
        // Ids that were not found are absent from the returned map, so they add no member ids
        // below.
        val msgMap = env.submitCommandDirect(this, MsgGetByIdCmd(msgLocalIds, source, isAwaitNetwork, changerTag))
        val ids = MsgIdsCollector.collect(msgMap.values)
        val getMembers = GetMembersCommand.Builder()
                .setIds(ids)
                .setSource(source)
                .setAwaitNetwork(isAwaitNetwork)
                .setChangerTag(changerTag)
                .build()
        // Member info is built from the ids collected above; an empty message map still reaches
        // this call.
        val members = env.submitCommandDirect(this, GetMembersInfoCommand(getMembers))
        return MsgsWithMembers(msgMap, members)
    }
}
