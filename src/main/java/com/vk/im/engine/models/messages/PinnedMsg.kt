package com.vk.im.engine.models.messages

/**
 * The message pinned in a chat, by its server id, with its text
 */
open class PinnedMsg(val vkId: Int) {
    var text: String = ""
}
