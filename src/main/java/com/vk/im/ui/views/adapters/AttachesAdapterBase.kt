/*
 * Routes each list position to a delegate: the index of the first matching delegate serves as the
 * view type, that delegate creates the row, and the row binds the item at the position.
 */
package com.vk.im.ui.views.adapters

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.im.ui.views.adapter.AttachListItem
import com.vk.im.ui.views.adapter.ItemAdapterDelegate
import com.vk.im.ui.views.adapter.ItemViewHolder

/**
 * A list of attachment items; each item's row comes from the first of the delegates that is for it
 */
abstract class AttachesAdapterBase(private vararg val delegates: ItemAdapterDelegate<*>) : RecyclerView.Adapter<ItemViewHolder<AttachListItem>>() {
    private var items: List<AttachListItem> = emptyList()

    fun setItems(items: List<AttachListItem>) {
        // Only the reference is stored and no notify call is made, so rows change once the adapter
        // is notified.
        this.items = items
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = delegates.indexOfFirst { it.isForItem(items[position]) }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        delegates[viewType].onCreateViewHolder(parent) as ItemViewHolder<AttachListItem>

    override fun onBindViewHolder(holder: ItemViewHolder<AttachListItem>, position: Int) {
        holder.bind(items[position])
    }
}
