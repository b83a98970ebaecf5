/*
 * Fills a paginated newsfeed list with an owner's wall posts fetched under the "suggests" filter.
 * It has the same flow as the postponed list. The helper from createPreloadCallback pulls pages of
 * 25 through loadNext, or starts over through reload. onNewData consumes each response and ends
 * paging once the list is complete. restoreState must supply ownerId before loading; until then
 * requests use owner 0.
 */
package com.vk.newsfeed.presenters

import android.os.Bundle
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.contracts.NewsfeedContract
import com.renrero.next.api.wall.WallGet
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class SuggestsPresenter constructor(view: NewsfeedContract.NewsfeedListView) : NewsfeedPresenter(view), PaginationHelper.PageLoader<WallGet.Result> {
    override fun getSubtitle(): String? = null

    override fun getTitle(): String = "suggests"

    private val view: NewsfeedContract.NewsfeedListView
    private var ownerId: Int = 0

    init {
        this.view = view
    }

    override fun loadNext(offset: Int, paginationHelper: PaginationHelper): Observable<WallGet.Result> {
        return WallGet(ownerId, offset, paginationHelper.getPageSize(), "suggests", null).observe()
    }

    override fun reload(paginationHelper: PaginationHelper, fromNull: Boolean): Observable<WallGet.Result> {
        // Re-enables paging, because an earlier onNewData may have switched it off.
        paginationHelper.setCanLoadMore(true)
        return loadNext(0, paginationHelper).doOnNext(Consumer {
            // Runs only when the first page is emitted, so entries are replaced rather than
            // emptied on error.
            clear()
        })
    }

    override fun restoreState(bundle: Bundle?) {
        // Reads the literal key "owner_id"; 0 is used when the bundle or the key is absent.
        ownerId = bundle?.getInt("owner_id") ?: 0
        super.restoreState(bundle)
    }


    override fun onNewData(result: Observable<WallGet.Result>, fromNull: Boolean, paginationHelper: PaginationHelper) {
        // Errors reach an empty consumer, so a failed page changes neither the entries nor the
        // paging state.
        view.addDisposable(result.subscribe(Consumer { result ->
            paginationHelper.setTotalCount(result.total)
            updateEntries(result)
            // Stop paging once a page comes back empty or every post is loaded
            if (result.isEmpty() || entries.size >= result.total) {
                paginationHelper.setCanLoadMore(false)
            }
        }, Consumer<Throwable> { }))
    }

    override fun createPreloadCallback(): PaginationHelper {
        return PaginationHelper.builder(this).setPageSize(25).setPreloadCount(25).bind(view.getPaginatedView())
    }
}
