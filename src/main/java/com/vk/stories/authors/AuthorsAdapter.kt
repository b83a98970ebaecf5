/*
 * Turns list items into author rows. Each item's own view type picks the holder, and only type 1
 * can be created, as an AuthorHolder that shares the adapter's click callback.
 */
package com.vk.stories.authors

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.common.items.ViewType
import com.vk.lists.BaseListAdapter

class AuthorsAdapter(private val onItemClick: ((AuthorItem) -> (Unit))? = null) : BaseListAdapter<ViewType, RecyclerView.ViewHolder>() {
    override fun getItemViewType(position: Int): Int {
        return getItem(position).getViewType()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as? AuthorHolder)?.bindItem(item as AuthorItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> AuthorHolder(parent, onItemClick)
            else -> throw IllegalStateException("Unsupported view type")
        }
    }
}
