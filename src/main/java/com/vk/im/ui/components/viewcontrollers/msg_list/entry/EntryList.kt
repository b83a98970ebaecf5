package com.vk.im.ui.components.viewcontrollers.msg_list.entry

/**
 * The message list's entries in order, and for how long (ms) a just-sent message may wait for its sync
 */
class EntryList(private val list: List<MsgEntry> = emptyList(), @JvmField val timeThreshold: Long = 60_000L) {

    fun count(): Int = list.size

    fun lastIndex(): Int = list.size - 1

    fun getEntry(position: Int): MsgEntry? = list.getOrNull(position)

    fun entryAt(position: Int): MsgEntry = list[position]
}
