/*
 * Describes one recommendations row; its Type picks the view holder, and unused fields default to
 * zero or null.
 */
package com.vk.friends.recommendations

import com.renrero.next.RequestUserProfile

data class Item(
        val type: Type,
        val id: Int = 0,
        val icon: Int = 0,
        val title: Int = 0,
        val profile: RequestUserProfile? = null,
        val counter: Int = 0,
        val link: String? = null
) {
    enum class Type {
        ICON_TEXT, IMPORTS, TITLE, REQUEST, UNKNOWN, SPACE, ICON_TEXT_USERS
    }
}
