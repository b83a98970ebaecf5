package com.vk.search

/**
 * A page of the search screen: told of each query typed, and of a tap on its tab when it is already shown.
 */
interface SearchListener {
    fun onQueryChanged(query: String?)

    /** The query as the search screen hands it on; a page that keeps its query does more. */
    fun setQuery(newQuery: String) = onQueryChanged(newQuery)

    fun scrollToTop() {}

    fun clearSearch() {}

    /** A tap on the page's tab while it is shown brings its list back to the top. */
    fun onTabReselected() = scrollToTop()
}
