package com.vk.im.engine.models.messages

/**
 * Where a sent message came from
 */
enum class MsgSendSource {
    USER_INPUT,
    BOT_KEYBOARD
}
