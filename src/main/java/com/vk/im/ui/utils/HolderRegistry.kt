package com.vk.im.ui.utils

/**
 * The view holders a list has created, to push changes to them without a rebind
 */
class HolderRegistry<T> {
    private val holders = ArrayList<T>()

    fun add(holder: T) {
        holders += holder
    }

    fun all(): List<T> = holders

    fun clear() = holders.clear()
}
