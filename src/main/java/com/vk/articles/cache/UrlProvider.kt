package com.vk.articles.cache

/**
 * Hands WebCacheRecyclerViewHelper the article url at a list position, or null where there is none.
 */
interface UrlProvider {
    fun getUrl(index: Int): String?
}
