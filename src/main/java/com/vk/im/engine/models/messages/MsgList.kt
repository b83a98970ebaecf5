package com.vk.im.engine.models.messages

import com.vk.im.engine.models.EntityIntMap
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

    fun clear() {
        list.clear()
        expired.clear()
    }

    fun hasMissedOrExpired() = !expired.isEmpty()

    /**
     * The position of the message with this local id, or -1
     */
    fun indexOfId(localId: Int) = list.indexOfFirst { it.localId == localId }

    /**
     * Takes map's messages in, in weight order, each replacing the one with its local id, with map's expired marks
     */
    fun mergeFrom(map: EntityIntMap<Msg>?) {
        map ?: return
        for (msg in map.values) {
            val i = indexOfId(msg.localId)
            if (i >= 0) list[i] = msg else list.add(msg)
            if (map.isExpired(msg.localId)) expired.add(msg.localId) else expired.remove(msg.localId)
        }
        list.sortBy { it.weight }
    }

    /**
     * Replaces the messages held with map's copies of them; the others stay
     */
    fun copyFrom(map: EntityIntMap<Msg>?) {
        map ?: return
        for (i in list.indices) map.getCached(list[i].localId)?.let { list[i] = it }
    }
}
