package com.vk.dto.discover.trends

/**
 * A trending search shown above the news search: the query it runs and the caption under it.
 */
class TrendItem(val text: String?, val caption: String?)
