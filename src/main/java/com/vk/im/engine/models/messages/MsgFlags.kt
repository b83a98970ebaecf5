package com.vk.im.engine.models.messages

import com.vk.im.engine.models.Member

/**
 * How the message list groups messages: by sender, then by the minutes between them
 */
class MsgFlags {
    object Helper {
        private const val SUB_GROUP_MS = 5 * 60_000L

        /**
         * An avatar shows beside the messages other members sent
         */
        @JvmStatic
        fun shouldShowAvatar(msg: Msg, member: Member?): Boolean = msg.isIncoming && msg.from != member

        @JvmStatic
        fun getGroupKey(msg: Msg?): Long = if (msg == null) 0L else (msg.from.type.ordinal.toLong() shl 32) or msg.from.id.toLong()

        @JvmStatic
        fun getSubGroupKey(msg: Msg?): Long = (msg?.time ?: 0L) / SUB_GROUP_MS
    }
}
