package com.vk.im.engine.utils

/**
 * Splits a search query into its words, lower-cased
 */
object QueryTokenizer {

    class Query(val tokens: List<String>)

    @JvmStatic
    fun tokenize(query: String) = Query(query.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() })
}
