package com.vk.search.fragment

import com.vk.dto.discover.trends.TrendItem
import com.vk.newsfeed.contracts.NewsfeedContract
import com.vk.newsfeed.presenters.NewsSearchPresenter
import com.vk.reactive.EventBus
import com.vk.search.SearchListener

/**
 * The search screen's news tab: the posts that match the query (newsfeed.search), under the trends while no
 * query is typed; a tapped trend becomes the search screen's query.
 */
class NewsSearchFragment : com.renrero.next.fragments.NewsSearchFragment(), SearchListener {
    private var presenter: NewsSearchPresenter? = null

    override fun createPresenter(): NewsfeedContract.NewsfeedView = NewsSearchPresenter(this).also { presenter = it }

    override fun onQueryChanged(query: String?) {
        presenter?.setQuery(query ?: "")
    }

    override fun onTrendClicked(query: String) {
        EventBus.getBus().post(SearchEvents.EventSetSearchQuery(query))
    }

    override fun showTrends(trends: Array<TrendItem>?) = setTrends(trends)

    override fun resetSearch() {}

    override fun showHistory() {}
}
