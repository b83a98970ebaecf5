package com.vk.im.engine.models.conversations

import com.vk.im.engine.models.Member

object BotKeyboardFactory {

    /** A keyboard with no buttons, shown where a dialog has none. */
    fun empty(): BotKeyboard = BotKeyboard(Member.empty(), false, 0, emptyList())
}
