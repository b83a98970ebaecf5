/*
 * Shows a paged list of one owner's documents of one type, starting from a list passed in the
 * arguments when there is one. The dataProvider object feeds PaginationHelper: reload replays the
 * cached preloadedItems or fetches offset 0, loadNext fetches one page, and onNewData subscribes
 * LoadSuccessConsumer, which fills the adapter, sets the next offset and grows the cache.
 * forceRefresh, set by requestRefresh, makes onCreate and onViewCreated ignore the cache.
 * onDestroyView disposes pending loads and releases the paginator, and onViewCreated builds a new
 * one.
 */
package com.vk.documents

import android.os.Bundle
import android.view.View
import com.vk.api.docs.DocsGetRequest
import com.vk.core.common.VkPaginationList
import com.vk.documents.list.BaseDocumentsListFragment
import com.vk.lists.PaginationHelper
import com.vk.navigation.NavigationBase
import com.vk.navigation.NavigationBuilder
import com.renrero.next.api.Document
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class TypedDocumentsFragment : BaseDocumentsListFragment() {
    private var preloadedItems: VkPaginationList<Document>? = null
    private var forceRefresh = false
    private var paginator: PaginationHelper? = null
    private val loadDisposables = CompositeDisposable()

    /**
     * Falls back to owner 0 and type -1 when the arguments lack these keys.
     */
    private val ownerId by lazy { arguments!!.getInt(NavigationBase.OWNER_ID, 0) }
    val typeId by lazy { arguments!!.getInt(NavigationBase.TYPE_ID, -1) }
    private var reloadPending = false

    private val dataProvider by lazy {
        object : PaginationHelper.PageLoader<VkPaginationList<Document>> {
            /**
             * Uses a page size of 50 when no helper is given.
             */
            override fun loadNext(offset: Int, helper: PaginationHelper?): Observable<VkPaginationList<Document>> =
                    DocsGetRequest(ownerId, offset, helper?.pageSize ?: 50, typeId).observeDefault()

            /**
             * On refresh the cache is dropped and loading re-enabled, so the data comes from the
             * server; otherwise a cached list whose items are null or non-empty is replayed with
             * no request, and an empty cached list falls through to fetching offset 0.
             */
            override fun reload(helper: PaginationHelper?, refresh: Boolean): Observable<VkPaginationList<Document>> {
                if (refresh) {
                    paginator?.setCanLoadMore(true)
                    preloadedItems = null
                }
                preloadedItems?.apply {
                    if (items == null || items.isNotEmpty()) return Observable.just(this)
                }
                return loadNext(0, helper)
            }

            override fun onNewData(observable: Observable<VkPaginationList<Document>>?, refresh: Boolean, helper: PaginationHelper?) {
                // Subscriptions go into loadDisposables so that onDestroyView can clear them.
                observable?.subscribe(LoadSuccessConsumer(helper, refresh), LoadErrorConsumer())?.let { loadDisposables.add(it) }
            }
        }
    }

    fun markReloadPending(isPending: Boolean) {
        reloadPending = true
    }

    fun isReloadPending(): Boolean {
        return reloadPending
    }

    fun requestRefresh() {
        forceRefresh = true
        // The paginator reloads only after a load has succeeded, since LoadSuccessConsumer is what
        // sets reloadPending.
        if (isReloadPending())
            paginator?.reload(true)
    }

    fun removeDocumentById(id: Int) {
        val index = findItemIndex(id)
        val itemsCount = countItems()
        // findItemIndex returns -1 when the id is absent, and removal also needs the index to be
        // within the current item count.
        if (index < 0) return
        else if (itemsCount > index)
            removeItemAt(index)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!forceRefresh) {
            @Suppress("UNCHECKED_CAST")
            preloadedItems = arguments!!.getParcelable("preloaded") as VkPaginationList<Document>?
        }
    }

    override fun onDestroyView() {
        // Pending loads are cleared before the paginator is released, so no late result reaches a
        // released helper.
        loadDisposables.clear()
        paginator?.release()
        paginator = null
        super.onDestroyView()
    }

    private inner class LoadSuccessConsumer<T>(private val helper: PaginationHelper?, private val refresh: Boolean) : Consumer<T> {

        override fun accept(t: T) {
            t as VkPaginationList<Document>
            markReloadPending(true)
            forceRefresh = false
            // For example, 50 items loaded at offset 100 with a total of 180 gives 150 < 180, so
            // more can be loaded and the next offset becomes the adapter's item count.
            val hasMore = (t.items!!.size + (helper?.offset ?: 0)) < t.totalCount
            helper?.setTotalCount(t.totalCount)
            if (refresh) setItems2(t.items)
            else addItems(t.items)
            if (hasMore)
                helper?.setNextOffset(countItems())
            else helper?.setCanLoadMore(false)

            // On an appended page, or when there is no cache, the page is added to the cached list
            // itself (or to a new list) and stored with the server's total and hasMore; a replayed
            // cache is skipped so it is not doubled.
            if ((!refresh || preloadedItems == null) && t !== preloadedItems) {
                val newItems = preloadedItems?.items ?: ArrayList<Document>()
                newItems.addAll(t.items!!)
                preloadedItems = VkPaginationList(newItems, t.totalCount, t.hasMore)
            }
        }
    }

    private inner class LoadErrorConsumer<T> : Consumer<T> {

        override fun accept(t: T) {
            // Any load error just switches the list view to its error state.
            paginatedView?.showError()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val swipe = arguments?.getBoolean("swipeRefresh", true) ?: true
        paginatedView?.setSwipeRefreshEnabled(swipe)

        // A forced refresh drops the cache before the paginator is built, so the first reload goes
        // to the server.
        if (forceRefresh) preloadedItems = null

        // Pages of 50. Paging resumes after the preloaded items when more remain.
        paginator = PaginationHelper.builder(dataProvider).run {
            setPageSize(50)
            // Paging starts after the preloaded items only when the preloaded list says more
            // remain.
            if (preloadedItems?.hasMore == true)
                setStartOffset(preloadedItems?.items?.size ?: 0)
            bind(paginatedView!!)
        }

        // A preloaded list that is already complete turns off further loading.
        if (preloadedItems?.hasMore == false)
            paginator?.setCanLoadMore(false)
    }

    /**
     * Writes the same argument keys that the fragment reads in ownerId, typeId and onCreate.
     */
    class Builder : NavigationBuilder(TypedDocumentsFragment::class.java) {
        fun setOwnerId(ownerId: Int): Builder {
            args.putInt(NavigationBase.OWNER_ID, ownerId)
            return this
        }

        fun setTypeId(typeId: Int): Builder {
            args.putInt(NavigationBase.TYPE_ID, typeId)
            return this
        }

        fun setPreloadedItems(preloadedItems: VkPaginationList<Document>?): Builder {
            args.putParcelable("preloaded", preloadedItems)
            return this
        }
    }
}
