package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.FwdMsg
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
     * The forwarded message a part shows, if it is one (the list shows none yet)
     */
    @JvmField
    var fwdMsg: FwdMsg? = null

    /**
     * The attach a message part shows, if it is one
     */
    @JvmField
    var attach: Attach? = null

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

    val isUnread: Boolean get() = type == 1

    val isDate: Boolean get() = type == 2

    val isService: Boolean get() = type == MsgContentBuilder.TYPE_SERVICE

    /**
     * A part of a user's message
     */
    val isMsg: Boolean get() = msg != null && !isService

    /**
     * Whether the entry shows a part of a message
     */
    fun isSelected(): Boolean = msg != null
}
