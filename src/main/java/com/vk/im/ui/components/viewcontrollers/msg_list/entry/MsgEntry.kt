package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.messages.Msg

/**
 * One row of the message list: an unread separator (type 1), a date separator (2), the edge of the
 * loaded history (3), or a part of a message (the MsgContentBuilder types)
 */
class MsgEntry {
    @JvmField
    var type: Int = 0

    /**
     * The scope (day) of a separator or edge
     */
    @JvmField
    var id: Long = 0L

    @JvmField
    var direction: Direction? = null

    @JvmField
    var msg: Msg? = null

    /**
     * What a message part shows: the message's text or an attach's summary
     */
    @JvmField
    var text: CharSequence = ""

    /**
     * A message part's time, or a separator's day
     */
    val time: Long
        get() = msg?.time ?: id

    fun isSeparator(): Boolean = type in 1..3

    /**
     * Whether the entry shows a part of a message
     */
    fun isSelected(): Boolean = msg != null
}
