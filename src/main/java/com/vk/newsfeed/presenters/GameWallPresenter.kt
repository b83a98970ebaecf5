/*
 * Drives a game's screen. reload fetches the game card, binds it to the view and then chains the
 * first wall page. loadNext pages the wall by offset. onNewData resets the view on a reload,
 * appends each page and stops paging at the end. app is shared by these methods: restoreState sets
 * it, reload replaces it with the card's copy, and loadNext reads its groupId.
 */
package com.vk.newsfeed.presenters

import android.os.Bundle
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.contracts.GameCardContract
import com.renrero.next.api.apps.GameCardRequest
import com.renrero.next.api.wall.WallGet
import com.renrero.next.data.ApiApplication
import io.reactivex.Observable
import io.reactivex.functions.Consumer

/**
 * A game's card: the card's blocks (GameCardRequest) load first, then the wall of the game's community pages in
 * below them, 25 posts a request. The game is the screen's "app" argument.
 */
class GameWallPresenter(private val view: GameCardContract.View) : NewsfeedPresenter(view), GameCardContract.Presenter,
        PaginationHelper.PageLoader<WallGet.Result> {
    /**
     * Null until restoreState reads the "app" argument; with no app, every load is empty.
     */
    private var app: ApiApplication? = null

    override fun getTitle(): String = "game_card"

    override fun getSubtitle(): String? = null

    override fun restoreState(bundle: Bundle?) {
        // app is set before super.restoreState because that call builds the PaginationHelper,
        // whose loads read app.
        app = bundle?.getParcelable("app")
        super.restoreState(bundle)
    }

    override fun onRefresh() {
        paginationHelper?.reload()
    }

    override fun loadNext(offset: Int, paginationHelper: PaginationHelper): Observable<WallGet.Result> {
        // A missing app or a groupId of 0 gives an empty page instead of a request.
        val groupId = app?.groupId ?: 0
        if (groupId == 0) {
            return Observable.empty()
        }
        // The owner id is negated because a community's wall is addressed by a negative id, e.g.
        // group 123 gives owner -123.
        return WallGet(-groupId, offset, paginationHelper.pageSize, null, null).observe()
    }

    override fun reload(paginationHelper: PaginationHelper, fromNull: Boolean): Observable<WallGet.Result> {
        val appId = app?.id ?: return Observable.empty()
        paginationHelper.setCanLoadMore(true)
        return GameCardRequest(appId).observe().flatMap { data ->
            app = data.app
            view.bindData(data)
            view.scheduleUpdate()
            loadNext(0, paginationHelper).doOnNext { clear() }
        }
    }

    override fun onNewData(result: Observable<WallGet.Result>, isReload: Boolean, paginationHelper: PaginationHelper) {
        view.addDisposable(result.subscribe(Consumer { page ->
            if (isReload) {
                view.onReset()
            }
            paginationHelper.setTotalCount(page.total)
            updateEntries(page)
            // Paging stops on an empty page or once the list holds the total. For example, with a
            // total of 60 the pages are 25, 25 and 10, and after the third 60 >= 60.
            if (page.isEmpty() || entries.size >= page.total) {
                paginationHelper.setCanLoadMore(false)
            }
        }, Consumer { }))
    }

    override fun createPreloadCallback(): PaginationHelper {
        return PaginationHelper.builder(this).setPageSize(25).bind(view.paginatedView)
    }
}
