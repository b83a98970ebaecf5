package com.vk.im.ui.components.viewcontrollers.msg_list.entry

/**
 * The message list's entries in order, and for how long (ms) a just-sent message may wait for its sync
 */
class EntryList(entries: List<MsgEntry> = emptyList(), @JvmField val timeThreshold: Long = 60_000L) {
    private val list = ArrayList(entries)

    fun count(): Int = list.size

    fun lastIndex(): Int = list.size - 1

    fun getEntry(position: Int): MsgEntry? = list.getOrNull(position)

    fun entryAt(position: Int): MsgEntry = list[position]

    fun clear() = list.clear()
}
