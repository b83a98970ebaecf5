/*
 * Shows a search result that is a link. Binding puts the link text in the subtitle, and a tap on
 * the row opens that link through LinkHandler.
 */
package com.vk.search.holder

import android.view.ViewGroup
import android.widget.TextView
import com.vk.common.links.LinkHandler
import com.vk.dto.discover.search.SearchLinkItem
import com.vk.extensions.findViewAndSetClickAction
import com.renrero.next.R
import com.renrero.next.ui.holder.BaseViewHolder

class LinkViewHolder(parent: ViewGroup) : BaseViewHolder<Any>(R.layout.discover_search_link_item, parent) {

    private val subtitleView: TextView = itemView.findViewAndSetClickAction<TextView>(R.id.subtitle) as TextView

    init {
        // The item is cast when the tap happens, so the holder must already be bound to a
        // SearchLinkItem.
        itemView.setOnClickListener {
            LinkHandler.open(getContext(), linkItem.link)
        }
    }

    private val linkItem: SearchLinkItem
        get() = item as SearchLinkItem

    override fun bind(item: Any) {
        val linkItem = item as SearchLinkItem
        subtitleView.text = linkItem.link
    }
}
