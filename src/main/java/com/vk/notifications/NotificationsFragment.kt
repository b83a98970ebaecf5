/*
 * Shows the notification list screen, optionally narrowed by a query passed in the arguments.
 * Paging works by cursor. The helper from createWithStartFrom calls loadPage to start from "0",
 * and calls loadNext with the last nextFrom. onLoaded appends each page after attachSpanClicks has
 * wired link clicks, then stores the next cursor. A link click marks its item expanded and swaps
 * it back into the adapter. The views, the adapter and the helper exist only between onCreateView
 * and onDestroyView, so getAdapter returns null outside that window.
 */
package com.vk.notifications

import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.api.notifications.NotificationsGet
import com.vk.core.fragments.BaseFragment
import com.vk.dto.notifications.NotificationItem
import com.vk.dto.notifications.NotificationsPage
import com.vk.extensions.attachItemDecoration
import com.vk.extensions.bindScrollToTop
import com.vk.extensions.findViewNoClick
import com.vk.extensions.setupBackButton
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.PreloadCallback
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.NavigationBuilder
import com.renrero.next.LinkSpan
import com.renrero.next.R
import com.renrero.next.utils.L
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import me.brasavel.appkit.views.ListDividerDecoration

class NotificationsFragment : BaseFragment(), PaginationHelper.PageListener<NotificationsPage> {

    /**
     * Set in onCreate from the "query" argument, which NotificationsFragmentBuilder fills in; null
     * when no argument is given.
     */
    private var query: String? = null
    private var toolbar: Toolbar? = null
    private var list: RecyclerPaginatedView? = null
    private var adapter: NotificationsAdapter? = null
    private var paginationHelper: PaginationHelper? = null

    override fun loadPage(paginationHelper: PaginationHelper, fromNull: Boolean): Observable<NotificationsPage> {
        // Clearing in doOnNext keeps the old items until the fresh first page actually arrives.
        return loadNext("0", paginationHelper).doOnNext(Consumer {
            getAdapter(this)?.clear()
        })
    }

    override fun loadNext(from: String?, paginationHelper: PaginationHelper): Observable<NotificationsPage> {
        // The map turns each API response into a NotificationsPage through its constructor.
        return NotificationsGet(query, from, paginationHelper.getPageSize())
                .observe().map(::NotificationsPage)
    }

    override fun onLoaded(result: Observable<NotificationsPage>, fromNull: Boolean, paginationHelper: PaginationHelper) {
        // The subscription is tied to addOnDestroy. Errors are only logged, so the cursor does not
        // advance.
        addOnDestroy(result.subscribe(Consumer { result ->
            getAdapter(this)?.addAll(attachSpanClicks(this, result.items))
            // The stored cursor becomes the from argument of the next loadNext call.
            paginationHelper.setNextFrom(result.nextFrom)
        }, Consumer { e ->
            L.e(e)
        }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        query = arguments?.getString("query")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_base_fragment, container, false)
        toolbar = view.findViewNoClick(R.id.toolbar)
        toolbar?.setTitle(R.string.not_notifications)
        toolbar?.setupBackButton(this) { activity?.onBackPressed() }

        list = view.findViewNoClick(R.id.rpb_list)
        list?.setLayoutType(AbstractPaginatedView.LayoutType.LINEAR)?.build()
        adapter = NotificationsAdapter()
        list?.setAdapter(adapter)
        list?.attachItemDecoration(null)
        // Dividers go only between two existing items
        list?.recyclerView?.addItemDecoration(ListDividerDecoration.createDefault(activity!!).setFilter(object : ListDividerDecoration.ItemFilter {
            override fun shouldDecorate(position: Int): Boolean {
                // For example, with 3 items, positions 0 and 1 get dividers and position 2 does
                // not, given that getItemAt yields null past the end.
                return getAdapter(this@NotificationsFragment)?.getItemAt(position) != null && getAdapter(this@NotificationsFragment)?.getItemAt(position + 1) != null
            }
        }))
        toolbar?.bindScrollToTop(list?.recyclerView)

        // Pages of 30 are requested. When preloading, onPreload fetches the images of the item at
        // that position ahead of display.
        paginationHelper = PaginationHelper.createWithStartFrom(this).setLoadCount(30).setPreloadCount(7).setPreloadCallback(object : PreloadCallback {
            override fun onPreload(position: Int) {
                NotificationView.preloadImages(adapter?.getItemAt(position))
            }

        }).buildAndBindTo(list)
        return view
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        list?.attachItemDecoration(null)
    }

    override fun onDestroyView() {
        toolbar = null
        list = null
        adapter = null
        // The helper is released before its reference is dropped, so the old list is not left
        // bound to it.
        paginationHelper?.release()
        paginationHelper = null
        super.onDestroyView()
    }

    /**
     * Passes the query under the same "query" key that onCreate reads.
     */
    class NotificationsFragmentBuilder(query: String) : NavigationBuilder(NotificationsFragment::class.java) {
        init {
            args.putString("query", query)
        }
    }

    private class SpanClickListener(private val fragment: NotificationsFragment, private val item: NotificationItem) : View.OnClickListener {
        override fun onClick(v: View) {
            // updateItem finds the row through isSameItem and replaces it, so the expanded state
            // gets redrawn.
            item.setExpanded(true)
            getAdapter(fragment)?.updateItem(item)
        }
    }

    companion object {
        fun getAdapter(fragment: NotificationsFragment): NotificationsAdapter? {
            // After onDestroyView this yields null, so callbacks that arrive late do nothing
            // through the safe calls.
            return (fragment).adapter
        }

        // Hooks the first link span of each item's body up to a click listener
        fun attachSpanClicks(fragment: NotificationsFragment, list: ArrayList<NotificationItem>?): ArrayList<NotificationItem>? {
            if (list != null) {
                val size = list.size
                for (p in 0 until size) {
                    val item = list[p]
                    val body = NotificationView.getPlainBody(item)
                    // Items whose body is null or not Spannable are skipped. Only the first
                    // LinkSpan gets a listener.
                    if (body != null && body is Spannable) {
                        val spans = body.getSpans(0, body.length, LinkSpan::class.java)
                        if (spans.isNotEmpty()) {
                            spans[0].setOnClickListener(SpanClickListener(fragment, item))
                        }
                    }
                }
            }
            // The same list instance comes back, and a null input stays null.
            return list
        }
    }
}
