/*
 * Loads an owner's wall posts with the "postponed" filter into a paginated newsfeed list, 25 posts
 * per page. The PaginationHelper built in createPreloadCallback calls loadNext with a growing
 * offset, or reload to start again at offset 0. Each response goes to onNewData, which records the
 * total, updates the entries and turns paging off when nothing is left. ownerId stays 0 until
 * restoreState reads it, so any load issued before that call asks for owner 0.
 */
package com.vk.newsfeed.presenters

import android.os.Bundle
import com.vk.lists.PaginationHelper
import com.vk.navigation.NavigationBase
import com.vk.newsfeed.contracts.NewsfeedContract
import com.renrero.next.api.wall.WallGet
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class PostponedPresenter constructor(view: NewsfeedContract.NewsfeedListView) : NewsfeedPresenter(view), PaginationHelper.PageLoader<WallGet.Result> {
    override fun getSubtitle(): String? = null

    override fun getTitle(): String = "postponed"

    private val view: NewsfeedContract.NewsfeedListView
    private var ownerId: Int = 0

    init {
        this.view = view
    }

    override fun loadNext(offset: Int, paginationHelper: PaginationHelper): Observable<WallGet.Result> {
        return WallGet(ownerId, offset, paginationHelper.getPageSize(), "postponed", null).observe()
    }

    /**
     * Paging is switched back on first. clear() sits in doOnNext, so old entries are dropped only
     * when the first page arrives; a failed reload keeps them.
     */
    override fun reload(paginationHelper: PaginationHelper, fromNull: Boolean): Observable<WallGet.Result> {
        paginationHelper.setCanLoadMore(true)
        return loadNext(0, paginationHelper).doOnNext(Consumer {
            clear()
        })
    }

    override fun restoreState(bundle: Bundle?) {
        // A null bundle or a missing key both leave ownerId at 0.
        ownerId = bundle?.getInt(NavigationBase.OWNER_ID) ?: 0
        super.restoreState(bundle)
    }


    /**
     * For example, with result.total at 30, paging stops as soon as entries holds 30 or more, even
     * if the last page was full.
     */
    override fun onNewData(result: Observable<WallGet.Result>, fromNull: Boolean, paginationHelper: PaginationHelper) {
        view.addDisposable(result.subscribe(Consumer { result ->
            paginationHelper.setTotalCount(result.total)
            updateEntries(result)
            // Stop paging once a page comes back empty or every post is loaded
            if (result.isEmpty() || entries.size >= result.total) {
                paginationHelper.setCanLoadMore(false)
            }
        }, Consumer<Throwable> {
            // A failed request leaves the current entries as they are.
        }))
    }

    override fun createPreloadCallback(): PaginationHelper {
        // Binding to the view's paginated list lets scrolling drive loadNext.
        return PaginationHelper.builder(this).setPageSize(25).setPreloadCount(25).bind(view.getPaginatedView())
    }
}
