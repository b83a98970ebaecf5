package com.vk.attachpicker.base

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * Makes the rows of a picker's list: an item's row, which asks the provider about its item, and the header row.
 */
interface ViewHolderFactory<T, VH : RecyclerView.ViewHolder> {
    fun createViewHolder(parent: ViewGroup, viewType: Int, provider: ItemProvider<T>): VH

    fun createHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
}
