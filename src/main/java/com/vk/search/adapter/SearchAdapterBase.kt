package com.vk.search.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.common.list.ListItem
import com.vk.dto.discover.search.SearchProfileItem
import com.vk.dto.discover.search.SearchProfileListItem
import com.vk.lists.DataListAdapter
import com.vk.lists.ListUtils
import com.vk.search.holder.LinkViewHolder
import com.vk.search.holder.ProfileListHolder
import com.vk.search.holder.SuggestTextHolder
import com.vk.search.holder.UserProfileHolder
import com.renrero.next.ui.holder.BaseViewHolder

/**
 * The search screens' result list: rows of search items that a row's holder may change in place, with the
 * section titles its delegates put between them. A row's type is its item's view type.
 */
abstract class SearchAdapterBase : DataListAdapter<ListItem>() {

    /** Replaces the first row that matches with what transform makes of it. */
    fun updateFirst(predicate: ListUtils.Predicate2<ListItem>, transform: ListUtils.Transformer<ListItem>) {
        replaceMatching(predicate, transform)
    }

    fun addDelegate(delegate: DataListAdapter.ItemDelegate) = removeMatching(delegate)

    override fun getViewType(position: Int): Int = getItem(position).getViewType()

    /** The rows every search shows alike: a page's address and the server's suggested query. */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? = when (viewType) {
        typeLink() -> LinkViewHolder(parent)
        typeSuggest() -> SuggestTextHolder(parent)
        else -> null
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is UserProfileHolder -> holder.bindSearchItem(item as SearchProfileItem)
            is ProfileListHolder -> holder.bind(item as SearchProfileListItem)
            is BaseViewHolder<*> -> (holder as BaseViewHolder<Any>).bindItem(item)
        }
    }

    companion object {
        /** The item types (as the search items give them) and the section titles' types. */
        fun typeUser() = 1
        fun typeProfileList() = 2
        fun typeLink() = 3
        fun typeSuggest() = 4
        fun typeSectionHeader() = 10
        fun viewTypeProfile() = typeUser()
        fun viewTypeRecents() = typeProfileList()
        fun viewTypeRecentsHeader() = 11
        fun viewTypeSuggestionsHeader() = 12
    }
}
