package com.vk.common.items

/**
 * An item of a list that mixes kinds of rows: each tells the adapter which kind it is.
 */
abstract class ViewType {
    abstract fun getViewType(): Int
}
