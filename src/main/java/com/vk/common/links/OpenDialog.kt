package com.vk.common.links

import android.content.Context
import com.vk.im.ui.chat.ChatFragment

/**
 * Opens the chat with a user or a community; closeOnExit closes the chat's screen when the user leaves it.
 */
fun openDialog(context: Context, peerId: Int, closeOnExit: Boolean = false) {
    val builder = ChatFragment.builder().peerId(peerId)
    if (closeOnExit) builder.closeOnExit()
    builder.start(context)
}
