package com.vk.search.adapter

import android.support.v7.widget.RecyclerView
import com.vk.common.list.ListItem
import com.vk.lists.BaseListAdapter
import com.vk.lists.ListUtils

/**
 * The search screens' result list: rows of search items that a row's holder may change in place.
 */
abstract class SearchAdapterBase : BaseListAdapter<ListItem, RecyclerView.ViewHolder>() {

    /** Replaces the first row that matches with what transform makes of it. */
    fun updateFirst(predicate: ListUtils.Predicate2<ListItem>, transform: ListUtils.Transformer<ListItem>) {
        replaceMatching(predicate, transform)
    }
}
