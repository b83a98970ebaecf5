package com.vk.newsfeed.presenters

import android.text.TextUtils
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.attachpicker.events.AttachListener
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.controllers.NewsfeedCache
import com.vk.newsfeed.contracts.NewsContract
import com.vk.newsfeed.items.stories.StoriesAdapter
import com.vk.stories.StoriesController
import com.vk.newsfeed.items.placeholder.ToggleItemAdapter
import com.vk.dto.stories.model.GetStoriesResponse
import com.vk.dto.stories.model.StoriesContainer
import com.renrero.next.api.stories.GetStories
import com.renrero.next.api.newsfeed.NewsfeedRequest
import com.renrero.next.data.VKFromList
import com.renrero.next.utils.L
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class NewsPresenter(private val view: NewsContract.View) : NewsfeedPresenter(view), NewsContract.Presenter {
    /** The stories row above the news (stories.get), loaded again with each first page. */
    val storiesAdapter = StoriesAdapter()
    /** The row shown below an empty feed (PlaceholderHolder), bound with the kind of the feed shown. */
    val placeholderAdapter = ToggleItemAdapter()

    /** The feed shown: 0 the news, -2 the friends', -3 the communities', above 0 one of the user's lists. */
    private var listId = 0
    /** The page on its way: a page of the feed shown before is dropped. */
    private var pageLoad: Disposable? = null
    /** A post the user publishes (event 105) comes in at the top of the news. */
    private val newPostListener = AttachListener<Any?> { _, _, post -> if (listId == 0 && post is NewsEntry) prependEntry(post) }
    /** The stories the controller posts (event 101), as when the user's story is uploaded, go into the row. */
    private val containersListener = AttachListener<ArrayList<StoriesContainer>> { _, _, containers -> storiesAdapter.updateContainers(containers) }

    init {
        NewsfeedCache.getEventBus().register(105, newPostListener)
        StoriesController.getEventBus().register(101, containersListener)
    }

    /** The screen is destroyed: published posts and stories are no longer shown here. */
    override fun showError() {
        NewsfeedCache.getEventBus().unregister(newPostListener)
        StoriesController.getEventBus().unregister(containersListener)
        super.showError()
    }

    /** Shows another feed from its first page. */
    fun showList(id: Int) {
        if (id == listId) return
        listId = id
        pageLoad?.dispose()
        paginationHelper?.reload()
    }

    override fun createPreloadCallback(): PaginationHelper {
        return PaginationHelper.createWithStartFrom(this)
                .setPageSize(25)
                .setPreloadCount(25)
                .setReloadOnBind(shouldReloadOnBind())
                .bind(view.getPaginatedView())
    }

    override fun getTitle(): String? {
        return "news"
    }

    override fun getSubtitle(): String? {
        return "comments"
    }

    override fun onLoaded(observable: Observable<VKFromList<NewsEntry>>, isRefresh: Boolean, helper: PaginationHelper) {
        val disposable = observable.subscribe({ newsEntries ->
            helper.setNextFrom(newsEntries.from)
            updateEntries(newsEntries)
            placeholderAdapter.setMode(listId)
            placeholderAdapter.setVisible(entries.isEmpty())
            placeholderAdapter.notifyDataSetChanged()

            // An empty cursor or an empty page means the end of the feed, so no more pages are
            // asked for.
            if (TextUtils.isEmpty(newsEntries.from) || newsEntries.isEmpty())
                helper.setCanLoadMore(false)
        }, ErrorLogConsumer)
        pageLoad = disposable

        view.addDisposable(disposable)
    }

    override fun isHeaderShown(): Boolean {
        return true
    }

    override fun loadPage(helper: PaginationHelper, isClearCachedData: Boolean): Observable<VKFromList<NewsEntry>> {
        // An earlier load may have set hasMore to false, so a new first page turns it back on.
        helper.setCanLoadMore(true)
        view.addDisposable(GetStories().observe().subscribe({
            val response = it as GetStoriesResponse
            // Kept for the story uploads' refresh (StoriesController.refreshCachedStories); the row
            // starts with the user's own circle.
            StoriesController.saveStoriesCache(response.json)
            StoriesController.prepareContainers(response.containers)
            storiesAdapter.response = response
        }, ErrorLogConsumer))

        // Old entries are cleared only when the first page arrives, so they stay on screen while
        // it loads.
        return loadNext("", helper).doOnNext { clear() }
    }

    override fun loadNext(uriParams: String, helper: PaginationHelper): Observable<VKFromList<NewsEntry>> {
        return NewsfeedRequest(uriParams, helper.pageSize, listId).observe()
    }

    /**
     * Load errors are only logged; the list keeps what it had.
     */
    private object ErrorLogConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            L.d(throwable)
        }
    }
}
