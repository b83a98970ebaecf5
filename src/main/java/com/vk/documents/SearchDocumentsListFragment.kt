/*
 * Shows an owner's documents and switches to a server-side search while the query has
 * non-whitespace text. Two PaginationHelpers share one paginatedView, and setSearchQuery releases
 * one and binds the other. The owner pages are kept in loadedItems with their total, so leaving a
 * search replays them from memory instead of fetching again. Each response is checked against the
 * current searchQuery, which drops results from an old query. Every subscription is handed to
 * addOnPause.
 */
package com.vk.documents

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import com.vk.api.base.ApiErrors
import com.vk.api.docs.DocsGetRequest
import com.vk.common.cache.CacheStorage
import com.vk.core.common.VkPaginationList
import com.vk.core.util.ToastUtils
import com.vk.documents.list.BaseDocumentsListFragment
import com.vk.extensions.findViewNoClick
import com.vk.extensions.hasContent
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.lists.PaginationHelper
import com.vk.navigation.NavigationBuilder
import com.renrero.next.R
import com.renrero.next.api.Document
import com.renrero.next.api.docs.SearchDocuments
import com.renrero.next.ui.LoadingView
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class SearchDocumentsListFragment : BaseDocumentsListFragment() {

    /**
     * Read from the "ownerId" argument written by SearchDocumentsBuilder.setOwnerId, and 0 when
     * there are no arguments or no such key.
     */
    private val ownerId by lazy { arguments?.getInt("ownerId", 0) ?: 0 }
    private var searchQuery = ""
    private var searchHelper: LoadingView? = null
    private var searchPaginator: PaginationHelper? = null
    private var userPaginator: PaginationHelper? = null

    /**
     * Total count reported with the owner pages, stored beside loadedItems so a replay can tell
     * whether more pages exist.
     */
    private var localItemsTotalCount = 0
    private val loadedItems = ArrayList<Document>()

    /**
     * Every callback ends in setSearchQuery, with a null query treated as empty.
     */
    private val searchListener = object : LoadingView.Listener {
        override fun onQueryChanged(query: String?) {
            setSearchQuery(query ?: "")
        }

        override fun onQueryCleared(query: String?) {
            // A clear event changes the mode only when the query left behind is null or empty.
            if (query.isNullOrEmpty()) setSearchQuery("")
        }

        override fun onQuerySubmitted(query: String?) {
            setSearchQuery(query ?: "")
        }
    }

    /**
     * Does nothing when the query is unchanged, so submitting "abc" after typing "abc" starts no
     * second load. A whitespace-only query such as "  " has trimmed length 0, so it selects owner
     * mode.
     */
    private fun setSearchQuery(query: String) {
        if (this.searchQuery != query) {
            this.searchQuery = query

            // The list is cleared and scrolled to the top before the other paginator is bound, so
            // rows from the two modes never mix.
            clearItems()
            paginatedView?.recyclerView?.scrollToPosition(0)

            if (TextUtils.isEmpty(query) || TextUtils.getTrimmedLength(query) == 0) {
                searchPaginator?.release()
                userPaginator?.bind(paginatedView!!)
            } else {
                userPaginator?.release()

                // The search paginator is built with reload on bind disabled, so the refresh
                // spinner and reload must be started here after binding.
                searchPaginator?.bind(paginatedView!!)
                paginatedView?.setRefreshing(true)
                searchPaginator?.reload()
            }
        }
    }

    private fun addDocuments(items: List<Document>) {
        addItems(items)
    }

    private fun setLoaded(loaded: Boolean) {
        setLoadingState(true)
    }

    private fun setItemsTotal(total: Int) {
        localItemsTotalCount = total
    }

    /**
     * A reload asks for offset 0, so a refresh always restarts the search at its first page. The
     * page size falls back to 50 once searchPaginator has been released and nulled.
     */
    private val searchItemsProvider: PaginationHelper.PageLoader<SearchDocuments.SearchResult> by lazy {
        object : PaginationHelper.PageLoader<SearchDocuments.SearchResult> {
            override fun reload(
                    helper: PaginationHelper?,
                    isRefresh: Boolean
            ): Observable<SearchDocuments.SearchResult> {
                return loadNext(0, helper)
            }

            override fun loadNext(
                    offset: Int,
                    helper: PaginationHelper?
            ): Observable<SearchDocuments.SearchResult> {
                return SearchDocuments(searchQuery, ownerId, true, offset, searchPaginator?.pageSize
                        ?: 50).observe()
            }

            override fun onNewData(
                    observable: Observable<SearchDocuments.SearchResult>?,
                    isRefresh: Boolean,
                    helper: PaginationHelper?
            ) {
                // A page is applied only when its query equals the current searchQuery. A late
                // reply for an earlier query is therefore dropped.
                val disposable = observable?.subscribe(
                        Consumer { out ->
                            if (searchQuery == out.query) {
                                addDocuments(out.items)
                                setLoaded(true)

                                // The local total comes only from the first page's matchCount, and
                                // only while no owner documents are held.
                                if (helper != null && helper.offset == 0 && loadedItems.isEmpty())
                                    setItemsTotal(out.matchCount)

                                // The server total lets the helper decide when the search list has
                                // ended.
                                helper?.setTotalCount(out.total)
                            }
                        },
                        FunctionConsumer(errorConsumer)
                )
                disposable?.also {
                    addOnPause(it)
                }
            }
        }
    }

    private val userItemsProvider: PaginationHelper.PageLoader<VkPaginationList<Document>> by lazy {
        object : PaginationHelper.PageLoader<VkPaginationList<Document>> {
            override fun reload(
                    helper: PaginationHelper?,
                    isRefresh: Boolean
            ): Observable<VkPaginationList<Document>> {
                // On first load the list comes from the "userDocs" cache. Later it is rebuilt from
                // loadedItems. For example, 50 held items with a total of 120 gives 50 < 120, so
                // more pages can still load.
                return if (loadedItems.isEmpty()) {
                    CacheStorage.get("userDocs", true)
                } else {
                    Observable.just(VkPaginationList(loadedItems, localItemsTotalCount, loadedItems.size < localItemsTotalCount))
                }
            }

            override fun loadNext(
                    offset: Int,
                    helper: PaginationHelper?
            ): Observable<VkPaginationList<Document>> {
                // The page size falls back to 50 when there is no helper.
                return DocsGetRequest(ownerId, offset, helper?.pageSize ?: 50, -1).observe()
            }

            override fun onNewData(
                    observable: Observable<VkPaginationList<Document>>?,
                    isRefresh: Boolean,
                    helper: PaginationHelper?
            ) {
                val disposable = observable?.subscribe(
                        Consumer { out ->
                            if (!searchQuery.hasContent()) {
                                // For example, offset 50 with 50 items and a total of 120 gives
                                // 100 < 120, so more exist. Offset 100 with 20 items gives 120,
                                // which is not below 120, so loading stops.
                                val hasMore = out.items.size + (helper?.offset ?: 0) < out.totalCount

                                helper?.setTotalCount(out.totalCount)

                                // A refresh while loadedItems is non-empty is the in-memory replay
                                // of those same items. Appending it would duplicate them, so only
                                // fresh pages or the first load are stored.
                                if (!isRefresh || loadedItems.isEmpty()) {
                                    loadedItems.addAll(out.items)
                                    setItemsTotal(out.totalCount)
                                }
                                addDocuments(out.items)

                                if (hasMore) {
                                    helper?.setNextOffset(offset)
                                } else {
                                    helper?.setCanLoadMore(false)
                                }
                            }
                        },
                        FunctionConsumer(errorConsumer)
                )
                disposable?.also {
                    addOnPause(it)
                }
            }
        }
    }

    /**
     * Only VKApiExecutionException produces a toast. Any other throwable is ignored.
     */
    private val errorConsumer: (Throwable) -> Unit by lazy {
        { throwable ->
            if (throwable is VKApiExecutionException) {
                val message = when {
                    // The server's query-length message is mapped to a localized string. Other API
                    // errors go through ApiErrors.
                    throwable.message?.contains("q should be not more 512 letters length") ?: false -> getString(R.string
                            .documents_search_query_max_length)
                    else -> ApiErrors.getErrorMessage(activity, throwable)
                }

                ToastUtils.show(message)
            }
        }
    }

    /**
     * Also called from onViewCreated with the toolbar's menu, so the search item appears there
     * too.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (searchHelper != null) {
            searchHelper?.onCreateOptionsMenu(menu, inflater)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.documents_search, container, false)

        // The base fragment's list view is placed inside the search layout. Its
        // ScrollingViewBehavior makes it scroll beneath the app bar.
        val docsView = super.onCreateView(inflater, container, savedInstanceState)!!
        val layoutParams = CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT).apply {
            behavior = AppBarLayout.ScrollingViewBehavior()
        }
        docsView.layoutParams = layoutParams

        val container: ViewGroup = root.findViewNoClick(R.id.documents_search_root_layout)
        // Index 1 puts the list after the container's first child. The container must already hold
        // at least one child, or addView throws.
        container.addView(docsView, 1)

        return root
    }

    /**
     * Both paginators are released and nulled, so none stays bound to the destroyed view.
     * setSearchQuery and the search loader tolerate the null references.
     */
    override fun onDestroyView() {
        userPaginator?.release()
        userPaginator = null

        searchPaginator?.release()
        searchPaginator = null

        searchHelper = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        searchHelper = LoadingView(activity, searchListener)
        searchHelper?.setSearchEnabled(true)
        searchHelper?.setOptionsEnabled(false)

        // The search paginator is bound first with reload on bind disabled, so it sends no request
        // until a query is set. The user paginator is bound afterwards to the same view.
        searchPaginator = PaginationHelper.builder(searchItemsProvider)
                .setPageSize(50)
                .setReloadOnBind(false)
                .setPreloadCount(10)
                .bind(paginatedView!!)

        userPaginator = PaginationHelper.builder(userItemsProvider)
                .setPageSize(50)
                .setPreloadCount(10)
                .bind(paginatedView!!)

        val toolbar: Toolbar? = view.findViewNoClick(R.id.toolbar)
        if (toolbar != null) {
            toolbar.setTitle(R.string.docs)
            // The toolbar menu is filled directly here rather than through the activity's options
            // menu.
            onCreateOptionsMenu(toolbar.menu, activity!!.menuInflater)
        }
    }

    /**
     * Builds navigation to this fragment. setOwnerId stores the argument that the lazy ownerId
     * reads.
     */
    class SearchDocumentsBuilder : NavigationBuilder(SearchDocumentsListFragment::class.java) {

        fun setOwnerId(ownerId: Int): SearchDocumentsBuilder {
            args.putInt("ownerId", ownerId)
            return this
        }
    }
}
