package com.vk.attachpicker.base

/**
 * Hears a long press on an item of a picker's list; true when it handled it.
 */
interface ItemLongClickHandler<T> {
    fun onItemLongClick(item: T): Boolean
}
