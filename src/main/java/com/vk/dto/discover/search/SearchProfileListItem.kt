package com.vk.dto.discover.search

import com.vk.common.list.ListItem
import com.renrero.next.UserProfile

/**
 * A row of several profiles found together: the recent ones or the hints, with their referrer.
 */
class SearchProfileListItem(val profiles: List<UserProfile>, val referrer: String?) : ListItem() {
    override fun getViewType(): Int = 2
}
