package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgChatAvatarRemove
import com.vk.im.engine.models.messages.MsgChatAvatarUpdate
import com.vk.im.engine.models.messages.MsgChatMemberInvite
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.ui.formatters.linkparser.LinkFormatter

/**
 * The text a message's row shows: a user's text, or a line telling what a chat event did
 */
class MsgTextFormatterImpl {
    private val links = LinkFormatter()

    fun format(msg: Msg): CharSequence = when (msg) {
        is MsgFromUser -> links.parse(msg.text)
        is MsgChatMemberInvite -> "invited a member"
        is MsgChatMemberKick -> "removed a member"
        is MsgChatAvatarUpdate -> "updated the chat photo"
        is MsgChatAvatarRemove -> "removed the chat photo"
        else -> ""
    }
}
