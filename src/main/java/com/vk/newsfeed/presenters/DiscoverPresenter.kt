/*
 * Drives the paginated discover feed and keeps its items in a DiscoverItemsContainer that is
 * cached under "discover_cache". loadPage starts from the cached container, falling back to a
 * RELOAD request when the cache gives nothing or clearing is asked for. onLoaded then appends each
 * page to the container and to the list. refresh() records the item at the list's vertical centre
 * as current and writes the container back to the cache, and the current item is used to scroll
 * the list back to it. showLoading() opens an app-use-time section and refresh() closes it.
 */
package com.vk.newsfeed.presenters

import android.os.Bundle
import com.vk.api.discover.DiscoverRequest
import com.vk.common.cache.CacheStorage
import com.vk.discover.DiscoverApi
import com.vk.discover.DiscoverItemsContainer
import com.vk.dto.discover.DiscoverIntent
import com.vk.dto.discover.DiscoverItem
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.contracts.DiscoverContract
import com.vk.newsfeed.items.ButtonItem
import com.vk.stats.AppUseTime
import com.vk.stats.StatsHelper
import com.renrero.next.data.VKList
import com.renrero.next.ui.entries.AttachmentState
import com.renrero.next.utils.L
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class DiscoverPresenter(private val view: DiscoverContract.View) : NewsfeedPresenter(view), DiscoverContract.Presenter {
    var container = DiscoverItemsContainer()
        private set

    /**
     * Turns an empty cached page into a network RELOAD request; a non-empty page is passed on as
     * is.
     */
    private object ReloadIfEmpty : Function<VKList<DiscoverItem>, Observable<VKList<DiscoverItem>>> {
        override fun apply(response: VKList<DiscoverItem>): Observable<VKList<DiscoverItem>> {
            return if (!response.isEmpty()) {
                Observable.just(response)
            } else {
                DiscoverRequest(null, DiscoverIntent.RELOAD).observe()
            }
        }
    }

    override fun createPreloadCallback(): PaginationHelper {
        return PaginationHelper.createWithStartFrom(this)
                .setPageSize(25)
                .setPreloadCount(25)
                .setReloadOnBind(shouldReloadOnBind())
                .bind(view.getPaginatedView())
    }

    override fun loadPage(helper: PaginationHelper, isClearCachedData: Boolean): Observable<VKList<DiscoverItem>> {
        helper.setCanLoadMore(true)

        // Filled only on the cache path; on the fresh path it stays null.
        var current: DiscoverItem? = null

        val observable = if (!isClearCachedData) {
            CacheStorage.get<DiscoverItemsContainer>("discover_cache").map { containers ->
                val chunk = containers.firstOrNull()
                VKList<DiscoverItem>().apply {
                    if (chunk != null) {
                        current = chunk.current
                        addAll(chunk.items)
                        nextFrom = chunk.nextFrom
                    }
                }
            }.flatMap(ReloadIfEmpty)
        } else {
            CacheStorage.remove("discover_cache")
            DiscoverRequest(null, DiscoverIntent.RELOAD).observe()
        }

        // Runs after clear() has emptied the container, so the restored current item is set on the
        // emptied container.
        return observable.doOnNext {
            clear()
            container.current = current
        }

    }

    override fun loadNext(uriParams: String, helper: PaginationHelper): Observable<VKList<DiscoverItem>> {
        return DiscoverApi.load(uriParams, null)
    }

    override fun buildDisplayItems(entry: NewsEntry, viewState: List<AttachmentState>): List<AttachmentState> {
        val head = container.current
        // Without a current item that has an entry, the view state is passed on unchanged.
        if (head == null || head.entry == null)
            return viewState

        // For the current entry only, each ButtonItem in its state is dismissed with false before
        // the default building.
        if (head.entry == entry) {
            for (i in viewState.indices) {
                val item = viewState[i]
                if (item is ButtonItem) {
                    item.dismiss(false)
                }
            }
        }

        return super.buildDisplayItems(entry, viewState)
    }

    override fun onCreate(bundle: Bundle) {
        super.onCreate(bundle)

        // Scrolls to the current item that was restored with the container, if the adapter holds
        // it.
        scrollToEntry(container)
    }

    override fun onLoaded(observable: Observable<VKList<DiscoverItem>>, isRefresh: Boolean, helper: PaginationHelper) {
        val dis = observable.subscribe({
            helper.setNextFrom(it.nextFrom)

            container.append(it, it.nextFrom)
            val entries = container.toEntries(it)
            updateEntries(entries)

            if (isRefresh) {
                scrollToEntry(container)
            }

            // Paging stops when the next cursor is null or empty, or a page comes back empty.
            if (it.nextFrom.isNullOrEmpty() || it.isEmpty())
                helper.setCanLoadMore(false)
        }, DiscoverErrorLogConsumer)

        view.addDisposable(dis)
    }

    override fun getTitle(): String {
        return StatsHelper.getDiscoverTitle()
    }

    override fun isExpandable(entry: NewsEntry): Boolean {
        return true
    }

    override fun getSubtitle(): String {
        return StatsHelper.getDiscoverTitle()
    }

    override fun onEntryClicked(entry: NewsEntry) {
        super.onEntryClicked(entry)

        container.setCurrentEntry(entry)
    }

    override fun refresh() {
        super.refresh()

        val container = container

        val recycler = view.getRecyclerView()
        if (recycler != null) {
            // The centre in the recycler's own coordinates; for example, top 0 and bottom 1000
            // give 500, which falls inside a child spanning 400 to 700.
            val centerY = (recycler.bottom - recycler.top) / 2

            // Only the first child that spans the centre is examined; the loop breaks there even
            // when no item matches.
            for (pos in 0..recycler.childCount - 1) {
                val child = recycler.getChildAt(pos)

                if (child.top <= centerY && centerY <= child.bottom) {
                    val holder = recycler.getChildViewHolder(child)
                    val adapterPos = holder?.adapterPosition ?: -1

                    if (adapterPos >= 0 && adapterPos < adapter.size()) {
                        // The centred row is matched to a container item by entry equality; with
                        // no match, the current item is left as it was.
                        val item = container.items.find {
                            val itemEntry = it.entry
                            itemEntry != null && itemEntry == adapter.getItem(adapterPos)?.entry
                        }

                        if (item != null) {
                            container.current = item
                        }
                    }

                    break
                }
            }
        }

        // Stored as a one-element list, which matches the firstOrNull read in loadPage.
        CacheStorage.put("discover_cache", listOf(container))
        AppUseTime.closeSection(AppUseTime.Section.discover_full)
    }

    override fun showLoading() {
        super.showLoading()

        AppUseTime.openSection(AppUseTime.Section.discover_full)
    }

    private fun scrollToEntry(container: DiscoverItemsContainer?) {
        val entry = container?.current?.entry

        if (entry != null) {
            // ++index runs once for each item tested, so on a match it holds that item's position;
            // for example, a match on the third item leaves 2.
            var index = -1
            val matchingItem = adapter.items?.find {
                (++index) >= 0 && it.entry == entry
            }

            if (matchingItem != null) {
                view.scrollToPosition(index)
            }
        }
    }

    override fun clear() {
        container.clear()
        super.clear()
    }

    /**
     * Load errors are only logged, and the list keeps what it had.
     */
    private object DiscoverErrorLogConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            L.d(throwable)
        }
    }
}
