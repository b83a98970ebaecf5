/*
 * Base holder for a discover block made of a title above a nested vertical list. Subclasses supply
 * the inner item holder through createItemHolder and extract the list from a DiscoverItem through
 * getItems. bind goes through bindItems, which refills the private adapter. The adapter creates
 * and binds rows by calling back into those two abstract methods.
 */
package com.vk.discover.holders

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.discover.DiscoverItem
import com.vk.extensions.find
import com.vk.lists.BaseListAdapter
import com.renrero.next.R
import com.renrero.next.ui.holder.BaseViewHolder
import me.brasavel.appkit.c.ViewHelper

abstract class GroupItemsHolder<ItemType, ItemHolder : BaseViewHolder<ItemType>>(container: ViewGroup, bottomOffsetDp: Int) : DiscoverHolder(R.layout.discover_group_items_holder, container) {

    private val titleView: TextView = itemView.find(R.id.text)
    private val recyclerView: RecyclerView = itemView.find(R.id.recycle)
    private val adapter = ItemsAdapter()

    init {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
        // The inner list does not take part in nested scrolling with the outer list.
        recyclerView.isNestedScrollingEnabled = false

        // Only the bottom padding is replaced, with ViewHelper.dp(4f) plus bottomOffsetDp; the other sides
        // keep their values.
        itemView.setPadding(itemView.paddingLeft, itemView.paddingTop, itemView.paddingRight, ViewHelper.dp(4f) + bottomOffsetDp)
    }

    abstract fun createItemHolder(parent: ViewGroup): ItemHolder
    abstract fun getItems(item: DiscoverItem?): List<ItemType>?

    public override fun bind(item: DiscoverItem) {
        bindItems(item)
    }

    /**
     * The adapter is cleared before adding, so rows from a previously bound group never remain. A
     * null item, or a null result from getItems, leaves the list empty. A null or empty title
     * hides the title view entirely.
     */
    open fun bindItems(item: DiscoverItem?) {
        adapter.clear()
        getItems(item)?.also { items -> adapter.addAll(items) }

        titleView.text = item?.title
        titleView.visibility = if (item?.title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Inner class, so each row holder comes from the enclosing holder's createItemHolder.
     */
    private inner class ItemsAdapter : BaseListAdapter<ItemType, ItemHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return createItemHolder(parent)
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val item = getItem(position)
            holder.bindItem(item)
        }
    }
}
