/*
 * Pages the posts the user commented on through a PaginationHelper that createPreloadCallback
 * builds and binds to the view's list. The helper asks loadNext for a page at an offset, or asks
 * reload for the first page. Either request goes to onNewData, which subscribes, passes the
 * server's total to the helper and appends the entries through updateEntries.
 */
package com.vk.newsfeed.presenters

import com.renrero.next.api.newsfeed.NewsfeedGetComments
import com.renrero.next.data.VKList
import com.renrero.next.utils.L
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.contracts.NewsfeedContract
import io.reactivex.Observable

/** The notifications' comments tab: the posts the user commented on (newsfeed.getComments), 25 at a time. */
class CommentsPresenter(private val view: NewsfeedContract.NewsfeedListView) : NewsfeedPresenter(view), PaginationHelper.PageLoader<VKList<NewsEntry>> {

    override fun getTitle(): String = "comments"

    override fun getSubtitle(): String? = null

    override fun createPreloadCallback(): PaginationHelper =
            PaginationHelper.builder(this).setPageSize(25).setReloadOnBind(shouldReloadOnBind()).bind(view.paginatedView)

    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<VKList<NewsEntry>> =
            NewsfeedGetComments(offset, helper.pageSize).toObservable()

    /**
     * clear() runs in doOnNext, only once the first page has arrived, so the old entries stay on
     * screen until they are replaced; a failed reload leaves them there.
     */
    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<VKList<NewsEntry>> =
            loadNext(0, helper).doOnNext { clear() }

    override fun onNewData(observable: Observable<VKList<NewsEntry>>, isReload: Boolean, helper: PaginationHelper) {
        // Errors are only logged; the list keeps what it has.
        view.addDisposable(observable.subscribe({
            helper.setTotalCount(it.total)
            updateEntries(it)
        }, { L.d(it) }))
    }
}
