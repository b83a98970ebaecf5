package com.vk.dto.discover.search

import com.vk.common.list.ListItem

/**
 * A query that the server suggests instead of the one typed.
 */
class SearchSuggestionItem(val query: String) : ListItem() {
    override fun getViewType(): Int = 4
}
