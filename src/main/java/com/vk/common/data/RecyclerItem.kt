package com.vk.common.data

/** An item of a list with several kinds of rows; its type picks the row's view. */
abstract class RecyclerItem {
    abstract fun getType(): Int
}
