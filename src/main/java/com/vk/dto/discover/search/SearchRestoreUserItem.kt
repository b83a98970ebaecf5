package com.vk.dto.discover.search

import com.vk.common.list.ListItem
import com.renrero.next.UserProfile

/**
 * A user that a plain user search found.
 */
class SearchRestoreUserItem(val user: UserProfile) : ListItem() {
    override fun getViewType(): Int = 0
}
