package com.vk.dto.discover.search

import com.vk.common.list.ListItem

/**
 * A query that reads as a page's address: the search offers to open it.
 */
class SearchLinkItem(val link: String) : ListItem() {
    override fun getViewType(): Int = 3
}
