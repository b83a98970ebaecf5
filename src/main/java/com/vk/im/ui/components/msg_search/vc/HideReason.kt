package com.vk.im.ui.components.msg_search.vc

/**
 * Why the message search was closed: a message was sent, the search failed, or the user went back
 */
enum class HideReason {
    MSG_SEND,
    ERROR,
    BACK
}
