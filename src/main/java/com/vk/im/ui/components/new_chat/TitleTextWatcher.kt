package com.vk.im.ui.components.new_chat

import android.text.Editable
import android.text.TextWatcher

/** Keeps the state's chat title as the user types it. */
internal class TitleTextWatcher(private val state: NewChatState) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        state.title = s.toString()
    }
}
