package com.vk.im.engine.models.messages

/**
 * The message pinned in a chat, by its server id
 */
class PinnedMsg(val vkId: Int)
