package com.vk.im.engine.models.dialogs

import android.util.SparseArray
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.utils.collection.IntArraySet

/**
 * A part of the dialog list in weight order: its dialogs with their latest messages, the dialogs that may be out of
 * date, and whether there are more dialogs before and after it on the server and in the cache
 */
class DialogsHistory() {

    @JvmField
    val list: MutableList<Dialog> = ArrayList()

    /**
     * The latest message of each dialog, by dialog id
     */
    @JvmField
    val latestMsg = SparseArray<Msg>()

    /**
     * Ids of the dialogs that may be out of date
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

    constructor(other: DialogsHistory) : this() {
        assignFrom(other)
    }

    /**
     * Replaces this part's dialogs, messages, expired ids and flags with other's
     */
    fun assignFrom(other: DialogsHistory) {
        clear()
        list.addAll(other.list)
        for (i in 0 until other.latestMsg.size()) latestMsg.put(other.latestMsg.keyAt(i), other.latestMsg.valueAt(i))
        expired.addAll(other.expired)
        hasHistoryBefore = other.hasHistoryBefore
        hasHistoryBeforeCached = other.hasHistoryBeforeCached
        hasHistoryAfter = other.hasHistoryAfter
        hasHistoryAfterCached = other.hasHistoryAfterCached
    }

    fun clear() {
        list.clear()
        latestMsg.clear()
        expired.clear()
        hasHistoryBefore = false
        hasHistoryBeforeCached = false
        hasHistoryAfter = false
        hasHistoryAfterCached = false
    }

    fun isEmpty() = list.isEmpty()

    /**
     * Keeps only the dialogs the filter shows
     */
    fun setFilter(filter: DialogsFilter) {
        if (filter == DialogsFilter.UNREAD) list.removeAll { it.countUnread == 0 }
    }

    fun copy() = DialogsHistory(this)

    fun hasDialog(id: Int) = list.any { it.id == id }
}
