package com.vk.core.util

/**
 * Hears a tap on an item of a list.
 */
interface ItemClickHandler<T> {
    fun onItemClick(item: T)
}
