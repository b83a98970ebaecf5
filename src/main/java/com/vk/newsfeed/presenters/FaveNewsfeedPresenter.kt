/*
 * Shows the saved posts through a PaginationHelper that createPreloadCallback builds with pages of
 * 25. The helper asks loadNext for the page at each offset, and asks reload for offset 0.
 * onNewData subscribes to each request, gives the helper the server's total and appends the page
 * through updateEntries. A reload empties the list only when its first page arrives.
 */
package com.vk.newsfeed.presenters

import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.contracts.NewsfeedContract
import com.renrero.next.api.fave.FaveGetPosts
import com.renrero.next.data.VKList
import com.renrero.next.utils.L
import io.reactivex.Observable

/**
 * The saved posts (fave.getPosts), paged by offset, 25 at a time.
 */
class FaveNewsfeedPresenter(private val view: NewsfeedContract.NewsfeedListView) : NewsfeedPresenter(view), PaginationHelper.PageLoader<VKList<NewsEntry>> {

    override fun getTitle(): String = "fave"

    override fun getSubtitle(): String? = null

    override fun createPreloadCallback(): PaginationHelper {
        return PaginationHelper.builder(this).setPageSize(25).setReloadOnBind(shouldReloadOnBind()).bind(view.paginatedView)
    }

    /**
     * The cast is unchecked, so this line does not verify the element type of the request's list;
     * a wrong element would fail only where an entry is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<VKList<NewsEntry>> {
        return FaveGetPosts(offset, helper.pageSize).toObservable() as Observable<VKList<NewsEntry>>
    }

    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<VKList<NewsEntry>> {
        return loadNext(0, helper).doOnNext { clear() }
    }

    override fun onNewData(observable: Observable<VKList<NewsEntry>>, isReload: Boolean, helper: PaginationHelper) {
        view.addDisposable(observable.subscribe({
            // The total is the server's count of all saved posts, not the size of this page.
            helper.setTotalCount(it.total)
            updateEntries(it)
        }, { L.d(it) }))
    }
}
