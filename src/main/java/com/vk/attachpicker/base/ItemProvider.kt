package com.vk.attachpicker.base

/**
 * What a picker's list asks about each item it shows: whether it is among those picked.
 */
interface ItemProvider<T> {
    fun isSelected(item: T): Boolean
}
