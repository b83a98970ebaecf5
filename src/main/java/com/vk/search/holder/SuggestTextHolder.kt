/*
 * Shows a search suggestion as centered grey text: a localized prefix, a space, then the suggested
 * query. The query part is a clickable span that posts an event on the bus asking to set that
 * query as the search text. The text view is created in code rather than inflated, and each bind
 * rebuilds the text in one builder that the holder reuses.
 */
package com.vk.search.holder

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.dto.discover.search.SearchSuggestionItem
import com.vk.reactive.EventBus
import com.vk.search.fragment.SearchEvents
import com.vk.search.view.SearchRecyclerPaginatedView
import com.renrero.next.R
import com.renrero.next.TrackActionsModel
import com.renrero.next.ui.LinkedTextView
import com.renrero.next.ui.holder.BaseViewHolder

class SuggestTextHolder(parent: ViewGroup) : BaseViewHolder<Any>(LinkedTextView(parent.context)) {

    companion object {
        /**
         * Clears the given builder first, so callers can reuse one. The span starts just after the
         * prefix and space and ends at the end of the query, so only the query is clickable.
         */
        fun buildSuggestText(context: Context, builder: SpannableStringBuilder, query: String): SpannableString {
            builder.clear()
            val suggest = context.resources.getString(R.string.discover_search_suggest)
            builder.append(suggest)
            builder.append(" ")

            val spanStart = builder.length
            builder.append(query)
            builder.setSpan(TrackActionsModel(object : TrackActionsModel.Listener {
                override fun onClick() {
                    EventBus.getBus().post(SearchEvents.EventSetSearchQuery(query))
                }
            }), spanStart, builder.length, 0)

            return SpannableString.valueOf(builder)
        }
    }

    private val builder: SpannableStringBuilder = SpannableStringBuilder()

    init {
        val horPadding = Screen.dpToPx(16f)
        (itemView as TextView).apply {
            // Top padding is the shared list layout's top margin less 8dp; the other sides use
            // 16dp.
            setPadding(horPadding, SearchRecyclerPaginatedView.listLayoutParams().topMargin - Screen.dp(8), horPadding, horPadding)
            minHeight = Screen.dp(96)
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            setTextColor(0xFF71757A.toInt())
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun bind(item: Any) {
        val suggestItem = item as SearchSuggestionItem
        val view = itemView as TextView
        view.text = buildSuggestText(view.context, builder, suggestItem.query)
    }
}
