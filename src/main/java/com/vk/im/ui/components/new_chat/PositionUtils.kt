package com.vk.im.ui.components.new_chat

/**
 * The new chat list shows the title row first, so a user's row sits one below its index.
 */
internal object PositionUtils {
    fun toIndex(position: Int): Int = position - 1
}
