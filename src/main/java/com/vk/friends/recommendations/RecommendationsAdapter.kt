/*
 * Lists recommendation rows and can narrow them to a search query. The base adapter keeps the full
 * list, and applyFilter copies matching rows into filteredItems. Count, item, view type and span
 * all go through getItem2, which reads the full list when there is no query and filteredItems
 * otherwise. A data observer rebuilds the filter after every full data change, and notifyEnabled
 * stops that rebuild from setting itself off again.
 */
package com.vk.friends.recommendations

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.core.fragments.BaseFragment
import com.vk.lists.BaseListAdapter
import com.vk.stats.StatsHelper
import com.renrero.next.R
import com.renrero.next.RequestUserProfile
import com.renrero.next.UserProfile
import com.renrero.next.callbacks.ActionListener
import com.renrero.next.callbacks.Consumer
import com.renrero.next.ui.holder.BaseViewHolder
import com.renrero.next.ui.holder.FriendRequestViewHolder
import com.renrero.next.ui.holder.misc.BackgroundHolder
import com.renrero.next.ui.holder.misc.TitleHolder
import com.renrero.next.ui.recyclerview.SpanSizeLookup

class RecommendationsAdapter(private val fragment: BaseFragment,
                             private val profileClickListener: Consumer<UserProfile>,
                             private val acceptListener: ActionListener<RequestUserProfile, Boolean>) : BaseListAdapter<Item, RecyclerView.ViewHolder>(), SpanSizeLookup {

    private var searchQuery: String? = null
    private val filteredItems = ArrayList<Item>()
    /**
     * Users handed to ICON_TEXT_USERS rows when they are bound.
     */
    private var items2: List<UserProfile> = emptyList()
    private var notifyEnabled = true

    init {
        // onChanged fires only on notifyDataSetChanged, not on range notifications, so only full
        // changes rebuild the filter.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                if(notifyEnabled) applyFilter()
            }
        })
    }

    private fun applyFilter() {
        filteredItems.clear()
        // Matching ignores case by comparing uppercased strings. A null or empty query leaves
        // filteredItems empty, which is never read because getItem2 then uses the full list.
        val query = searchQuery?.uppercase()
        var head: Item? = null
        for (i in 0 until size()) {
            val item = super.getItem(i)
            // head tracks the latest TITLE. Titles have no profile, so they can only reach the
            // filtered list through head.
            if (item.type == Item.Type.TITLE) {
                head = item
            }
            if (!query.isNullOrEmpty()) {
                val profile = item.profile
                val name = profile?.fullName?.uppercase()
                if (profile != null && name != null && name.contains(query!!)) {
                    // A section title is added once, before the first match that asks for it, and
                    // then cleared. For example, with rows [TITLE, Anna, Anton] and query "an",
                    // both match; if Anna has showSectionTitle set, the result is [TITLE, Anna,
                    // Anton].
                    if (profile.showSectionTitle && head != null) {
                        filteredItems.add(head)
                        head = null
                    }
                    filteredItems.add(item)
                }
            }
        }
        // keeps the own data observer from filtering again
        notifyEnabled = false
        notifyDataSetChanged()
        notifyEnabled = true
    }

    /**
     * Null gives 0, the last row 4, TITLE 2, IMPORTS 4, and a row followed by a TITLE 4; any other
     * row gives 1. For example, [TITLE, REQ, REQ, TITLE, REQ] gives 2, 1, 4, 2, 4.
     */
    override fun getSpanSize(position: Int): Int {
        val item = getItem2(position) ?: return 0
        if (position == itemCount - 1) return 4
        if (item.type == Item.Type.TITLE) return 2
        if (item.type == Item.Type.IMPORTS) return 4
        val nextItem = getItem2(position + 1) ?: return 1
        if (nextItem.type == Item.Type.TITLE) return 4
        return 1
    }

    fun setSearchQuery(query: String?) {
        if (searchQuery != query) {
            searchQuery = query
            applyFilter()
        }
    }

    fun setUsers(users: List<UserProfile>) {
        // notifyDataSetChanged also sets off the observer, so the filter is rebuilt.
        items2 = users
        notifyDataSetChanged()
    }

    fun getItem2(position: Int): Item? {
        return if (searchQuery.isNullOrEmpty()) {
            super.getItem(position)
        } else {
            // Positions past the filtered list give null rather than throwing.
            if (position < filteredItems.size)
                filteredItems[position]
            else
                null
        }
    }

    override fun getItem(position: Int): Item? {
        return getItem2(position)
    }

    override fun getItemCount(): Int {
        return if (searchQuery.isNullOrEmpty())
            super.getItemCount()
        else
            filteredItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is the Type ordinal, and a null item falls back to 0, the same as
        // ICON_TEXT. onCreateViewHolder matches on the same ordinals, so the enum order only has
        // to stay consistent between the two.
        return (getItem2(position))?.type?.ordinal ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as BaseViewHolder<Item>
        val item = getItem2(position) ?: return
        when (item.type) {
            Item.Type.TITLE -> (viewHolder as TitleHolder).setCounter(item.counter).bindItem(item.title)
            // The profile may be null here because Item.profile defaults to null.
            Item.Type.REQUEST -> (viewHolder as FriendRequestViewHolder).bindItem(item.profile)
            Item.Type.SPACE -> {
            } // nothing
            Item.Type.ICON_TEXT_USERS -> (viewHolder as RecommendationIconHolder).bindUsers(items2).bindItem(item)
            else -> viewHolder.bindItem(item)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == Item.Type.ICON_TEXT.ordinal || viewType == Item.Type.ICON_TEXT_USERS.ordinal -> {
                RecommendationIconHolder(fragment, parent)
            }
            viewType == Item.Type.TITLE.ordinal -> TitleHolder.createWithBadge(parent)
            viewType == Item.Type.IMPORTS.ordinal -> ImportsHolder(fragment, parent)
            viewType == Item.Type.REQUEST.ordinal -> {
                FriendRequestViewHolder(parent, StatsHelper.friendsRecommendationsRef())
                        .setListeners(profileClickListener, acceptListener)
            }
            viewType == Item.Type.SPACE.ordinal -> {
                BackgroundHolder(parent).setBackground(R.drawable.apps_top_padding_white_8)
            }
            else -> throw RuntimeException("Unsupported type")
        }
    }
}
