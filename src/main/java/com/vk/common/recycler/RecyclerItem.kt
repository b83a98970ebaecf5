package com.vk.common.recycler

/**
 * A row of a list that tells its holder's kind by itself: the adapter's view type is the item's.
 */
abstract class RecyclerItem {
    abstract val viewType: Int
}
