package com.vk.pushes.types

/**
 * The push types that the messenger shows: new messages, in a dialog and in a chat.
 */
object ImPushType {
    @JvmStatic
    fun imPushTypes(): Set<String> = setOf("msg", "chat")

    /** Message pushes beyond the plain ones: a mention in a chat. */
    @JvmStatic
    fun imExtraPushTypes(): Set<String> = setOf("chat_mention")
}
