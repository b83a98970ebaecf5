/*
 * Runs the combined search screen. Each query change either swaps the result list for a domain
 * placeholder, when the query is exactly "@", or cancels the running request and reloads through
 * the PaginationHelper. The helper calls reload or loadNext to get a SearchAllRequest observable;
 * onNewData then subscribes to it, appends the results to the adapter and records the total count.
 * The adapter adds two header delegates, one for suggestions and one for recents, and the recents
 * clear action removes the recents block and sends ClearRecentsRequest. Profiles picked in result
 * holders, or arriving as EventAddToRecent on the EventBus, are routed to addRecentProfile.
 */
package com.vk.search.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.api.search.ClearRecentsRequest
import com.vk.api.search.SearchAllRequest
import com.vk.common.list.ListItem as RecyclerItem
import com.vk.common.widget.HeaderHolder
import com.vk.extensions.setVisible
import com.vk.lists.DataListAdapter
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.reactive.EventBus
import com.vk.search.adapter.SearchAdapterBase
import com.vk.search.holder.ProfileListHolder
import com.vk.search.holder.SearchHeaderHolder as SearchAllListHeaderHolder
import com.vk.search.holder.UserProfileHolder
import com.renrero.next.R
import com.renrero.next.UserProfile
import com.renrero.next.data.VKList
import com.renrero.next.utils.L
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class AllSearchFragment : BaseSearchFragment<AllSearchFragment.AllSearchAdapter>(), PaginationHelper.PageLoader<VKList<RecyclerItem>> {

    /**
     * Holds the latest subscription from onNewData so the next query change can dispose it before
     * reloading, which keeps late results of an old query out of the adapter.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Bound in onViewCreated and cleared in onDestroyView, so it is null while no view exists and
     * every use goes through ?.
     */
    private var domainPlaceholder: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Listens for EventAddToRecent for the whole fragment life. addOnDestroy disposes the
        // subscription on destroy, and observeOn(mainThread) keeps addRecentProfile on the UI
        // thread.
        addOnDestroy(EventBus.getBus().toObservable()
                .filter { it is EventAddToRecent }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    addRecentProfile((it as EventAddToRecent).profile)
                }, RxErrorLogger))
    }

    fun addRecentProfile(profile: UserProfile) {
    }

    override fun createAdapter(): AllSearchAdapter = AllSearchAdapter()

    /**
     * The base class builds the paginated list. It is added as the last child of the inflated
     * search_all_fragment layout, which also holds the domain placeholder, and that wrapper
     * becomes the fragment's view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val list = super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.search_all_fragment, container, false) as ViewGroup
        view.addView(list)
        return view
    }

    override fun onDestroyView() {
        domainPlaceholder = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looked up inside the wrapper built in onCreateView and hidden until a query of "@" shows
        // it.
        domainPlaceholder = view.findViewById(R.id.search_all_domain_placeholder)
        domainPlaceholder?.setVisible(false)
    }

    override fun createPaginationHelper(rv: RecyclerPaginatedView): PaginationHelper {
        return PaginationHelper.builder(this).setPageSize(30).bind(rv)
    }

    override fun onQueryChanged(query: String?) {
        var clearToDomains = false
        if (query != null && query.length == 1) {
            clearToDomains = "@" == query
        }

        getPaginatedView()?.setVisible(!clearToDomains)
        domainPlaceholder?.setVisible(clearToDomains)
        searchDisposable?.dispose()
        getPaginationHelper()?.reload()
    }

    /**
     * Offset and page size come from the helper, whose page size is set to 30 in
     * createPaginationHelper. The query is read at call time, so each page uses the latest query.
     */
    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<VKList<RecyclerItem>> {
        return SearchAllRequest(getQuery(), helper.pageSize, offset).observe()
    }


    /**
     * Always restarts at offset 0. The adapter is cleared only when the first page emits, so old
     * rows stay visible until their replacements arrive.
     */
    override fun reload(helper: PaginationHelper, swipeToRefresh: Boolean): Observable<VKList<RecyclerItem>> {
        return loadNext(0, helper).doOnNext { adapter.clear() }
    }

    /**
     * On a reset page the list first scrolls to the top; the items are then appended and the
     * helper gets the server total for further paging. Errors only reach ErrorLogger.
     */
    override fun onNewData(observable: Observable<VKList<RecyclerItem>>, isReset: Boolean, paginationHelper: PaginationHelper) {
        val disposable = observable.subscribe({
            if (isReset) scrollToTop()
            adapter.addAll(it)
            paginationHelper.setTotalCount(it.total)
        }, ErrorLogger)
        addOnDestroy(disposable)
        searchDisposable = disposable
    }


    /**
     * Delegate for the recents header row. Its holder receives onClearClick, which
     * AllSearchAdapter wires to clearRecentBlock.
     */
    class RecentHeaderItem(context: Context, private val onClearClick: () -> Unit) : DataListAdapter.ItemDelegate {
        private val recentTitle = context.getString(R.string.discover_search_recent)
        private val clearText = context.getString(R.string.clear)

        override fun isFullWidth(item: Any?): Boolean = false
        override fun getViewType(): Int = SearchAdapterBase.viewTypeRecentsHeader()
        override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            return SearchAllListHeaderHolder(parent, onClearClick)
        }

        override fun bindViewHolder(holder: RecyclerView.ViewHolder?) {
            (holder as SearchAllListHeaderHolder).bind(recentTitle, clearText)
        }

        /**
         * Always false, so two recents header rows are never treated as the same item.
         */
        override fun isSameItem(oldItem: Any?, newItem: Any?, oldItemPosition: Int, newItemPosition: Int): Boolean {
            return false
        }

        /**
         * Matches an item whose view type is the recents block type, not this header's own type; a
         * null item gives false.
         */
        override fun isRecentHeader(item: Any?): Boolean {
            return (item as RecyclerItem?)?.let { it.getViewType() == SearchAdapterBase.viewTypeRecents() } ?: false
        }

    }

    class SuggestionsHeaderItem(context: Context) : DataListAdapter.ItemDelegate {
        private val title = context.getString(R.string.discover_search_suggestions)

        override fun isFullWidth(item: Any?): Boolean = false
        override fun getViewType(): Int = SearchAdapterBase.viewTypeSuggestionsHeader()
        override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            return HeaderHolder(parent, layoutId = R.layout.search_header_holder)
        }

        override fun bindViewHolder(holder: RecyclerView.ViewHolder?) {
            (holder as HeaderHolder).bind(title)
        }

        /**
         * True only when the old item has the recents type and the new one has the profile type.
         * Null on either side, or any other pairing, gives false: recents to profile is true,
         * while profile to recents is false.
         */
        override fun isSameItem(oldItem: Any?, newItem: Any?, oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldB = oldItem as RecyclerItem?
            val newB = newItem as RecyclerItem?
            if (oldB != null && newB != null) {
                return oldB.getViewType() == SearchAdapterBase.viewTypeRecents() && newB.getViewType() == SearchAdapterBase.viewTypeProfile()
            } else {
                return false
            }
        }

        override fun isRecentHeader(item: Any?): Boolean {
            return false
        }
    }

    /**
     * Declared inner so that its holders can call the fragment's addRecentProfile.
     */
    inner class AllSearchAdapter : SearchAdapterBase() {

        /**
         * Both delegates take their Context from activity!!, so the lazy adapter property must
         * first be read while the fragment is attached, or this throws.
         */
        init {
            addDelegate(SuggestionsHeaderItem(activity!!))
            addDelegate(RecentHeaderItem(activity!!, { clearRecentBlock() }))
        }

        /**
         * Walks the items with n kept in step with the iterator and removes only the first recents
         * item, then sends ClearRecentsRequest and stops. Given [header, recents, profile], index
         * 1 is removed. If no recents item exists, nothing is removed and no request is sent.
         */
        fun clearRecentBlock() {
            val iterator = getItems().iterator()
            var n = 0
            var item: RecyclerItem?
            while (iterator.hasNext()) {
                item = iterator.next()
                if (item != null && item.getViewType() == SearchAdapterBase.viewTypeRecents()) {
                    removeAt(n)
                    // The request result is only logged; the local removal stays even if clearing
                    // fails.
                    ClearRecentsRequest().observe()
                            .subscribe(ClearSuccessLogger, ClearFailureLogger)

                    return
                }
                n++
            }
        }

        /**
         * Profile and recents view types get holders that report picked profiles to
         * addRecentProfile. All other types fall through to the base adapter, whose result is
         * asserted non-null.
         */
        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == SearchAdapterBase.viewTypeProfile()) {
                return UserProfileHolder(this, parent, { addRecentProfile(it) })
            } else if (viewType == SearchAdapterBase.viewTypeRecents()) {
                return ProfileListHolder(parent, { addRecentProfile(it) })
            } else {
                return super.onCreateItemViewHolder(parent, viewType)!!
            }
        }
    }

    companion object {
        private object ClearFailureLogger : Consumer<Any> {
            override fun accept(ex: Any) {
                L.logError("Recent clearing failed")
            }
        }

        private object ClearSuccessLogger : Consumer<Any> {
            override fun accept(any: Any) {
                L.logDebug("Successful recent clearing")
            }
        }

        private object ErrorLogger : Consumer<Any> {
            override fun accept(ex: Any) {
                L.e(ex as Throwable)
            }
        }

        private object RxErrorLogger : Consumer<Any> {
            override fun accept(error: Any) {
                L.e(error as Throwable)
            }
        }
    }

    /**
     * Posted on the EventBus; the subscription in onCreate hands its profile to addRecentProfile.
     */
    class EventAddToRecent(val profile: UserProfile)
}
