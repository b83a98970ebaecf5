package com.vk.im.ui.components.common

/**
 * What a message's actions menu offers
 */
enum class MsgAction {
    RETRY,
    REPLY,
    FORWARD,
    PIN,
    UNPIN,
    COPY,
    EDIT,
    DELETE,
    SPAM
}
