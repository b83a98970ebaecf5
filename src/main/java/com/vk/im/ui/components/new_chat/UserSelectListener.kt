/*
 * Receives the id of the user picked in the new chat list.
 */
package com.vk.im.ui.components.new_chat

internal interface UserSelectListener {
    fun onUserSelected(userId: Int)
}
