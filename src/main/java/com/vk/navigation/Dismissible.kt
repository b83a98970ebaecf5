package com.vk.navigation

/**
 * A dialog that navigation closes when it leaves the screen.
 */
interface Dismissible {
    fun dismiss()
}
