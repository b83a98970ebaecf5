/*
 * Matches only background tasks that send a message whose local id is in the given collection;
 * every other task type is turned away. The description text appears only in toString.
 */
package com.vk.im.engine.internal.bg_tasks.filters

import com.vk.im.engine.internal.bg_tasks.BgTask
import com.vk.im.engine.internal.bg_tasks.BgTaskFilter
import com.vk.im.engine.internal.bg_tasks.tasks.messages.send.MsgSendBgTask
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.IntCollectionUtils

/**
 * Фильтр отвергающий все задачи на отправку сообщений, переданные localId
 */
internal class RejectMsgSendFilter : BgTaskFilter {

    private val ids: IntCollection
    private val description: String


    constructor(ids: IntCollection, description: String) {
        this.ids = ids
        this.description = description
    }

    /**
     * Wraps a single local id into a one-element collection, so both constructors feed the same
     * lookup.
     */
    constructor(msgLocalId: Int, description: String) {
        this.ids = IntCollectionUtils.single(msgLocalId)
        this.description = description
    }


    /**
     * For example, ids {7} matches a MsgSendBgTask with local id 7 and no other task.
     */
    override fun accept(task: BgTask): Boolean =
        task is MsgSendBgTask && ids.contains(task.msgLocalId)


    override fun toString(): String {
        return "RejectMsgSend($description)"
    }

}
