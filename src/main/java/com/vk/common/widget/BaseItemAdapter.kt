package com.vk.common.widget

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.lists.DataListAdapter
import com.vk.lists.ObservableList
import com.renrero.next.ui.recyclerview.SpanSizeLookup

/**
 * A list of items with section rows (titles, a "show all" row) that its item delegates place between them.
 * The notifications list names its item methods onCreateViewHolder2, onBindViewHolder2 and getItemViewType2,
 * and hands in the list it keeps.
 */
abstract class BaseItemAdapter<T> : DataListAdapter<T>, SpanSizeLookup {

    constructor() : super()

    constructor(items: ObservableList<T>) : super(items)

    fun addItemDelegate(delegate: DataListAdapter.ItemDelegate) = removeMatching(delegate)

    open fun createItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder = onCreateViewHolder2(viewGroup, viewType)

    open fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) = onBindViewHolder2(holder, position)

    open fun getItemType(position: Int): Int = getItemViewType2(position)

    open fun onCreateViewHolder2(group: ViewGroup, viewType2: Int): RecyclerView.ViewHolder = throw UnsupportedOperationException()

    open fun onBindViewHolder2(holder: RecyclerView.ViewHolder, position: Int) {}

    open fun getItemViewType2(position: Int): Int = 0

    /** How many kinds of item rows there are. */
    open fun getViewTypeCount(): Int = 1

    /** The view type of the section titles. */
    open fun getHeaderType(): Int = Int.MAX_VALUE

    /** Whether the row takes a grid's whole width: the rows the delegates place do. */
    open fun isFullSpan(position: Int): Boolean = getItem(position) == null

    /** Where a row stands for the list's decorations: each on its own, between the others. */
    override fun getSpanSize(position: Int): Int = 1

    /** Empties the list. */
    open fun reset() = clear()

    final override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int) = createItemViewHolder(parent, viewType)

    final override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindItemViewHolder(holder, position)

    final override fun getViewType(position: Int) = getItemType(position)
}
