/*
 * Shows search history as one RecyclerView built from four merged adapters: a clear-history
 * header, recent queries, a second header and popular queries. updateAdapters refills all four
 * from the SearchHistory model and asks for hints while the popular list is still null. It reruns
 * on every model change, which this view hears only while attached to a window. Tapping any entry
 * passes its text to suggestionsListener and adds it to history.
 */
package com.vk.music.search.suggestions

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.lists.AdapterMerger
import com.vk.music.model.SearchHistory
import com.vk.music.ui.search.recent.RecentHeaderAdapter
import com.vk.music.ui.search.recent.RecentItemAdapter
import java.util.Collections

@SuppressLint("ViewConstructor")
class SuggestionsView(context: Context, private val suggestionsModel: SearchHistory) : RecyclerView(context) {
    var suggestionsListener: (String) -> Unit = {}

    /**
     * A click clears stored history, then empties the recent list and hides the header without
     * waiting for the model. The lambda runs only on click, so searchAdapter, declared below, is
     * initialized by then.
     */
    private val headerAdapter: RecentHeaderAdapter = RecentHeaderAdapter(clickListener = View.OnClickListener {
        suggestionsModel.clearHistory()
        searchAdapter.replaceAll(Collections.emptyList())
        headerAdapter.setState(null)
    })

    private val emptyAdapter: RecentHeaderAdapter = RecentHeaderAdapter()

    private val searchAdapter: RecentItemAdapter = RecentItemAdapter(onItemClick = {
        onSuggestionSelected(it)
    })

    private val historyAdapter: RecentItemAdapter = RecentItemAdapter(onItemClick = {
        onSuggestionSelected(it)
    })

    private val listener = object : SearchHistory.SearchHistoryListener {
        override fun onHistoryChanged(model: SearchHistory) {
            updateAdapters()
        }

        override fun onQueryAdded(model: SearchHistory, suggestion: String?) {
            updateAdapters()
        }
    }

    init {
        // The merge order sets the on-screen order: header, recent queries, second header, popular
        // queries.
        adapter = AdapterMerger.merge(headerAdapter, searchAdapter, emptyAdapter, historyAdapter)
        layoutManager = LinearLayoutManager(context)
    }

    private fun onSuggestionSelected(data: String) {
        suggestionsListener(data)
        // Any non-null state shows the header at once, before the model reports the added query.
        headerAdapter.setState(Any())
        suggestionsModel.addQuery(data)
    }

    fun updateAdapters() {
        searchAdapter.replaceAll(suggestionsModel.recentQueries)
        headerAdapter.setState(if (suggestionsModel.recentQueries.isEmpty()) NULL_VALUE else NON_EMPTY_MARKER)

        // orEmpty makes a null popular list count as empty, so this header stays hidden until
        // hints arrive.
        emptyAdapter.setState(if (suggestionsModel.popularQueries.orEmpty().isEmpty()) NULL_VALUE else NON_EMPTY_MARKER)
        historyAdapter.replaceAll(suggestionsModel.popularQueries)
        // Only a null popular list triggers loadHints. An empty non-null list does not, so hints
        // are not requested again.
        if (suggestionsModel.popularQueries == null) {
            suggestionsModel.loadHints()
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        suggestionsModel.attachView(listener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        suggestionsModel.detachView(listener)
    }

    companion object {
        // State values for the header adapters: null hides the header, the marker shows it
        private val NULL_VALUE: Void? = null

        private val NON_EMPTY_MARKER = Any()
    }
}
