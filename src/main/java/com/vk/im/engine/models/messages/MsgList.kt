package com.vk.im.engine.models.messages

import com.vk.im.engine.utils.collection.IntArraySet

/**
 * A part of a dialog's history in weight order: its messages, those of them that may be out of date, and whether
 * there is more history before and after it on the server and in the cache
 */
class MsgList() {

    @JvmField
    val list: MutableList<Msg> = ArrayList()

    /**
     * Local ids of the messages that may be out of date
     */
    @JvmField
    val expired = IntArraySet()

    @JvmField
    var hasHistoryBefore = false

    @JvmField
    var hasHistoryBeforeCached = false

    @JvmField
    var hasHistoryAfter = false

    @JvmField
    var hasHistoryAfterCached = false

    constructor(other: MsgList) : this() {
        list.addAll(other.list)
        expired.addAll(other.expired)
        hasHistoryBefore = other.hasHistoryBefore
        hasHistoryBeforeCached = other.hasHistoryBeforeCached
        hasHistoryAfter = other.hasHistoryAfter
        hasHistoryAfterCached = other.hasHistoryAfterCached
    }

    fun copy() = MsgList(this)

    fun isExpired(localId: Int) = expired.contains(localId)
}
