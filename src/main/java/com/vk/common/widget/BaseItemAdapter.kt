package com.vk.common.widget

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.lists.DataListAdapter

/**
 * A list of items with section rows (titles, a "show all" row) that its item delegates place between them.
 */
abstract class BaseItemAdapter<T> : DataListAdapter<T>() {

    fun addItemDelegate(delegate: DataListAdapter.ItemDelegate) = removeMatching(delegate)

    abstract fun createItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    abstract fun getItemType(position: Int): Int

    /** The view type of the section titles. */
    abstract fun getHeaderType(): Int

    /** Empties the list. */
    open fun reset() = clear()

    final override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int) = createItemViewHolder(parent, viewType)

    final override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindItemViewHolder(holder, position)

    final override fun getViewType(position: Int) = getItemType(position)
}
