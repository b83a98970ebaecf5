/*
 * Base screen logic for one tab of a conversation's attachment history: it inflates a shared
 * layout with a progress wheel, a swipe-to-refresh list and an empty-state text, then relays
 * presenter callbacks into those views. Subclasses supply the adapter, the layout manager and the
 * empty text. onCreateView must run before any show or set callback, since those touch lateinit
 * views. Scrolling near the end asks the presenter for more items, pulling to refresh asks it to
 * refresh, and onDestroyView detaches the scroll listener.
 */
package com.vk.im.ui.components.attaches_history.attaches.view_controller

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.util.DiffUtil
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayoutManager
import com.pnikosis.materialishprogress.ProgressWheel
import com.vk.extensions.inflateLayout
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.HistoryAttachesComponent
import com.vk.im.ui.components.common.CommonUiUtils
import com.vk.im.ui.views.adapter.AttachListItem
import com.vk.im.ui.views.adapters.AttachesAdapterBase

/**
 * pageSize is used only to set how close to the end of the list scrolling must get before loadMore
 * is requested.
 */
abstract class AttachesViewController constructor(private val presenter: HistoryAttachesComponent, private val pageSize: Int) : AttachViewCallbacks {

    protected lateinit var rootView: View
    protected lateinit var attachesRecyclerView: RecyclerView

    /**
     * Fires on every scroll callback, not once per page, so each further scroll past the threshold
     * calls loadMore again; with pageSize 100 and 250 items the threshold is 250 - 1 - 50 = 199,
     * so loading starts once item 199 is visible.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val lastVisibleItemPosition = findLastVisiblePosition(recyclerView)
            // Request the next page once the list is scrolled past half a page before its end
            if (lastVisibleItemPosition >= adapter.itemCount - 1 - pageSize / 2) {
                presenter.loadMore()
            }
        }
    }

    private lateinit var progressView: ProgressWheel
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyStateTextView: TextView

    protected abstract fun getEmptyText(): String

    protected abstract fun createLayoutManager(): RecyclerView.LayoutManager

    /**
     * Read in onCreateView and in the position fallbacks; subclasses initialize it in their
     * constructors, which have finished before onCreateView can run.
     */
    protected abstract val adapter: AttachesAdapterBase

    fun getListView(): View {
        return attachesRecyclerView
    }

    override fun onCreateView(group: ViewGroup): View {
        val view = group.inflateLayout(R.layout.vkim_history_attaches, false)

        // Once rootView is set, hasView reports true, which marks that onCreateView has run.
        rootView = view.findViewById(R.id.root_view)

        progressView = view.findViewById(R.id.vkim_progress)

        attachesRecyclerView = view.findViewById(R.id.vkim_recycler_view)
        // The layout manager comes from the subclass on each view creation; whether it is a fresh
        // or a reused instance depends on the subclass.
        attachesRecyclerView.layoutManager = createLayoutManager()
        attachesRecyclerView.adapter = adapter
        attachesRecyclerView.addOnScrollListener(scrollListener)
        swipeRefreshLayout = view.findViewById(R.id.vkim_swipe_refresh_layout)
        swipeRefreshLayout.setColorSchemeResources(R.color.header_blue)
        // Pull-to-refresh calls presenter.refresh through RefreshListener, and the spinner stays
        // up until setRefreshing(false) is called.
        swipeRefreshLayout.setOnRefreshListener(RefreshListener(presenter::refresh))

        emptyStateTextView = view.findViewById(R.id.vkim_empty_list_view)
        // The empty text is set only here; setEmptyVisible just toggles its visibility.
        emptyStateTextView.text = getEmptyText()
        return view
    }

    override fun onError(e: Throwable) {
        CommonUiUtils.showError(e)
    }

    override fun showItems(items: List<AttachListItem>, result: DiffUtil.DiffResult) {
        // Items are replaced before the diff is dispatched, so the adapter already reports the new
        // count when the insert, remove and change notifications arrive.
        adapter.setItems(items)
        result.dispatchUpdatesTo(adapter)
    }

    override fun showProgress(show: Boolean) {
        progressView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setRefreshing(show: Boolean) {
        swipeRefreshLayout.isRefreshing = show
    }

    override fun setEmptyVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the text's space in the layout while it is hidden.
        emptyStateTextView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    protected fun getRecyclerView(): RecyclerView {
        return attachesRecyclerView
    }

    protected fun hasView(): Boolean {
        // Stays true after onDestroyView, because the lateinit views are never cleared.
        return this::rootView.isInitialized
    }


    fun getViewAt(position: Int): View? {
        // Null when no layout manager is set or the position is not currently laid out.
        return attachesRecyclerView.layoutManager?.findViewByPosition(position)
    }

    override fun onDestroyView() {
        // Only the scroll listener is detached; the adapter and the refresh listener stay attached
        // to their views.
        attachesRecyclerView.removeOnScrollListener(scrollListener)
    }

    /**
     * For the linear and grid managers the result is RecyclerView.NO_POSITION (-1) when no item is
     * shown.
     */
    protected fun findFirstVisiblePosition(view: RecyclerView): Int {
        val layoutManager = view.layoutManager
        when (layoutManager) {
            is LinearLayoutManager -> return layoutManager.findFirstVisibleItemPosition()
            is GridLayoutManager -> return layoutManager.findFirstVisibleItemPosition()
            is FlexboxLayoutManager -> return layoutManager.findFirstVisibleItemPosition()
        }

        // The list can still be scrolled down
        if (view.canScrollVertically(1)) return 0

        // The list is scrolled to its end
        return adapter.itemCount
    }

    /**
     * With an unknown manager, the scroll listener sees 0 until the bottom is reached and then
     * itemCount, which always meets the load-more threshold.
     */
    protected fun findLastVisiblePosition(view: RecyclerView): Int {
        val layoutManager = view.layoutManager
        when (layoutManager) {
            is LinearLayoutManager -> return layoutManager.findLastVisibleItemPosition()
            is GridLayoutManager -> return layoutManager.findLastVisibleItemPosition()
            is FlexboxLayoutManager -> return layoutManager.findLastVisibleItemPosition()
        }

        // The list can still be scrolled down
        if (view.canScrollVertically(1)) return 0

        // The list is scrolled to its end
        return adapter.itemCount
    }

}
