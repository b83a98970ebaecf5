/*
 * Runs a paginated news search for a view. Setting a query triggers a reload through the
 * pagination helper, and each page request is built from the saved bundle arguments. restoreState
 * stores that bundle, fetches trends at most once, and subscribes to the entry-change event bus;
 * showError drops that subscription. refreshState is the common step after every change: it
 * reconciles trends, query and adapter size to decide whether the trend list is visible.
 */
package com.vk.newsfeed.presenters

import android.os.Bundle
import android.text.TextUtils
import com.vk.attachpicker.events.AttachListener
import com.vk.dto.discover.trends.TrendItem
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.contracts.NewsSearchContract
import com.vk.newsfeed.controllers.NewsfeedCache
import com.renrero.next.api.newsfeed.NewsfeedSearch
import com.renrero.next.api.newsfeed.TrendsRequest
import com.renrero.next.utils.L
import io.reactivex.Observable

open class NewsSearchPresenter constructor(private val v: NewsSearchContract.NewsSearchPresenter) : NewsfeedPresenter(v), NewsSearchContract.Presenter {
    private var query: String? = null
    private var args: Bundle? = null
    private var trends: Array<TrendItem>? = null
    private val updateListener: EntryUpdateListener = EntryUpdateListener()

    protected fun getQuery(): String? {
        return query
    }

    override fun getSubtitle(): String {
        return "search"
    }

    override fun getTitle(): String {
        return "news"
    }

    /**
     * A refresh always restarts from "0" and re-enables loading. clear() runs only when the first
     * response arrives, so the old results stay visible until then.
     */
    final override fun loadPage(helper: PaginationHelper, refresh: Boolean): Observable<NewsfeedSearch.List<NewsEntry>> {
        helper.setNextFrom("0")
        helper.setCanLoadMore(true)
        return loadNext("0", helper)
                .doOnNext { clear() }
    }

    final override fun loadNext(from: String, helper: PaginationHelper): Observable<NewsfeedSearch.List<NewsEntry>> {
        val searchRequest: NewsfeedSearch
        // Bundle keys choose the request: "domain" takes priority over "owner", and both page by
        // offset. With neither key, paging follows the next-from token held by the helper. The
        // from argument is only logged.
        if (args != null && args!!.containsKey("domain")) {
            searchRequest = NewsfeedSearch(query, args?.getString("domain"), helper.getOffset(), helper.getPageSize())
        } else if (args != null && args!!.containsKey("owner")) {
            searchRequest = NewsfeedSearch(query, args?.getInt("owner") ?: 0, helper.getOffset(), helper.getPageSize())
        } else {
            searchRequest = NewsfeedSearch(query, helper.getNextFrom(), helper.getPageSize())
        }
        L.d(args ?: "args == null", from)
        return searchRequest.toObservable()
    }

    override fun restoreState(bundle: Bundle?) {
        this.args = bundle
        // Trends are fetched only when the bundle asks for them and none are cached yet, so
        // restoring again does not refetch.
        if (bundle != null && bundle.getBoolean("show_trends", false) && trends == null) {
            v.addDisposable(TrendsRequest().toObservable()
                    .subscribe({ response ->
                        trends = response
                        // If a query is already set, the list is reloaded too, so search results
                        // appear alongside the freshly loaded trends.
                        if (!TextUtils.isEmpty(getQuery())) {
                            refreshState()
                            paginationHelper?.reload()
                        } else {
                            refreshState()
                        }
                    }, { L.d(it) })
            )
        }
        super.restoreState(bundle)
        // 114 is the event sent when a news entry changes
        NewsfeedCache.getEventBus().subscribe(114, updateListener)
    }

    override fun onLoaded(from: Observable<NewsfeedSearch.List<NewsEntry>>, refresh: Boolean, helper: PaginationHelper) {
        v.addDisposable(from.subscribe({ entries ->

            if (!TextUtils.isEmpty(entries.getNextFrom())) {
                helper.setNextFrom(entries.getNextFrom())
            } else {
                helper.setNextFrom((helper.getOffset() + helper.getPageSize()).toString())
            }
            // An empty page stops further pagination.
            if (!entries.isEmpty()) {
                updateEntries(entries)
            } else {
                helper.setCanLoadMore(false)
            }

            refreshState()
        }, { throwable -> L.d(throwable) }))
    }

    final override fun setQuery(newQuery: String) {
        // Repeating the same query does nothing and avoids a redundant reload. A new query
        // re-enables loading, in case an earlier empty page had stopped it.
        if (TextUtils.equals(query, newQuery)) {
            return
        }
        query = newQuery
        refreshState()
        paginationHelper?.setCanLoadMore(true)
        paginationHelper?.reload()
    }

    final override fun showError() {
        NewsfeedCache.getEventBus().unsubscribe(updateListener)
        super.showError()
    }

    protected fun restoreQuery(query: String?) {
        this.query = query
    }

    /**
     * Page size and preload count are both 25. Reload on bind is off, so nothing loads until a
     * query is set or an explicit reload happens.
     */
    final override fun createPreloadCallback(): PaginationHelper {
        return PaginationHelper.createWithStartFrom(this)
                .setReloadOnBind(false)
                .setPageSize(25)
                .setPreloadCount(25)
                .bind(v.getPaginatedView())
    }

    protected fun refreshState() {
        if (trends != null && trends!!.isNotEmpty()) {
            v.setTrends(trends)
        } else {
            v.hideTrends()
        }

        val count = adapter.size()
        // The trend list is shown only when trends exist, the adapter is empty and the query is
        // empty; otherwise it is hidden.
        if (trends != null && trends!!.isNotEmpty() && count == 0 && TextUtils.isEmpty(query)) {
            v.showTrends()
        } else {
            v.hideTrends()
        }
    }

    private fun updateEntryFromEvent(entry: NewsEntry) {
        // The cached entry is found by equality. If both it and the event entry are Posts, its
        // text and attachments are replaced in place before the view redraws it.
        val newsEntry = entries.firstOrNull { it == entry }
        if (newsEntry is Post && entry is Post) {
            newsEntry.text = entry.text
            val attachments = newsEntry.attachmentList
            attachments.clear()
            attachments.addAll(entry.attachments)
            updateEntry(newsEntry)
        }
    }

    /**
     * Receives event-bus notifications; only the entry-change event updates the list.
     */
    private inner class EntryUpdateListener : AttachListener<Any?> {
        override fun onChanged(event: Int, initiatorHash: Int, value: Any?) {
            val entry = value as NewsEntry
            if (event == 114) {
                updateEntryFromEvent(entry)
            }
        }
    }
}
