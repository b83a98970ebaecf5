package com.vk.im.ui.components.msg_list

import com.vk.im.engine.models.messages.MsgFromUser

/**
 * Takes a sent message's text and attaches in, to be edited and sent again
 */
fun interface MsgEditor {
    fun edit(msg: MsgFromUser)
}
