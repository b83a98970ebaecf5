package com.vk.dto.discover.search

import com.vk.common.list.ListItem
import com.renrero.next.UserProfile

/**
 * A search result that is one profile (a user or a community), with the referrer it was found
 * under. The search rows mark it as a friend once a request is sent.
 */
class SearchProfileItem(var profile: UserProfile?, val referrer: String?) : ListItem() {
    override fun getViewType(): Int = 1
}
