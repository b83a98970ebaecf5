/*
 * Shared base for the search tabs. It owns the query, a lazily created adapter and a
 * RecyclerPaginatedView with its PaginationHelper, and it leaves creating the adapter and helper,
 * plus reacting to queries, to subclasses. onCreateView builds the list and wires it up through
 * setupRecyclerView, and setQuery clears the adapter and hands each new query to onQueryChanged. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, updates the friend
 * flags of matching profile items.
 */
package com.vk.search.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.vk.common.list.ListItem as RecyclerItem
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.Screen
import com.vk.dto.discover.search.SearchProfileItem
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.ListUtils as ListDataSet
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.search.SearchListener
import com.vk.search.adapter.SearchAdapterBase
import com.vk.search.view.SearchRecyclerPaginatedView

abstract class BaseSearchFragment<Adapter : SearchAdapterBase> : BaseFragment(), SearchListener {
    private var paginatedView: RecyclerPaginatedView? = null
    private var paginationHelper: PaginationHelper? = null
    private var query: String? = null
    /**
     * Created through createAdapter on first read, so any subclass state the adapter needs must
     * exist by then.
     */
    val adapter: Adapter by lazy { createAdapter() }
    abstract fun createAdapter(): Adapter

    /**
     * An equal query returns early, with no clear and no reload. A new query clears the items
     * before the subclass reacts.
     */
    override fun setQuery(newQuery: String) {
        if (query == newQuery) return
        query = newQuery
        adapter.clear()
        onQueryChanged(newQuery)
    }

    abstract override fun onQueryChanged(query: String?)

    protected fun setPaginatedView(paginatedView: RecyclerPaginatedView?) {
        this.paginatedView = paginatedView
    }

    protected fun getPaginatedView(): RecyclerPaginatedView? {
        return paginatedView
    }

    /**
     * The layout type is built and the adapter set before createPaginationHelper runs, so the
     * helper binds to a configured view. The 8dp top and bottom padding, together with
     * clipToPadding false, lets rows scroll through the padding.
     */
    fun setupRecyclerView(paginatedView: RecyclerPaginatedView) {

        with(paginatedView) {
            setLayoutType(AbstractPaginatedView.LayoutType.LINEAR).build()
            setAdapter(this@BaseSearchFragment.adapter)
            recyclerView.setPadding(0, Screen.dp(8), 0, Screen.dp(8))
            recyclerView?.setClipToPadding(false)
            recyclerView?.setItemAnimator(DefaultItemAnimator())
            recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Any scroll, in either direction, hides the soft keyboard for the activity's
                // focused view; without a focused view it does nothing.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Hide keyboard on scroll
                    activity?.currentFocus?.let {
                        val inputManager = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputManager.hideSoftInputFromWindow(it.windowToken, 0)
                    }
                }
            })

        }

        paginationHelper = createPaginationHelper(paginatedView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only senders holding the given permission reach friendStatusReceiver.
        activity?.registerReceiver(friendStatusReceiver, IntentFilter("com.vkontakte.android.ACTION_FRIEND_STATUS_CHANGED"), "com.renrero.next.permission.ACCESS_DATA", null)
        // Seeds query from the arguments, so a later setQuery with the same text returns early.
        arguments?.let { query = it.getString("query") }
    }

    /**
     * The list is kept in paginatedView and returned as the fragment's view; subclasses may wrap
     * it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        paginatedView = SearchRecyclerPaginatedView(activity)
        setupRecyclerView(paginatedView!!)

        return paginatedView
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.unregisterReceiver(friendStatusReceiver)
    }

    /**
     * Once the reference is dropped, getPaginatedView returns null and scrollToTop does nothing
     * until a new view is built.
     */
    override fun onDestroyView() {
        paginatedView = null
        super.onDestroyView()
    }

    protected fun getQuery(): String? = query

    protected fun getPaginationHelper(): PaginationHelper? {
        return paginationHelper
    }

    abstract fun createPaginationHelper(rv: RecyclerPaginatedView): PaginationHelper

    override fun scrollToTop() {
        paginatedView?.recyclerView?.scrollToPosition(0)
    }

    /**
     * Missing extras default to 0. Matching items are SearchProfileItem entries whose profile uid
     * equals id. isFriend becomes true for status 1 or 3 and false otherwise, so status 3 gives
     * true and status 2 gives false.
     */
    private val friendStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.vkontakte.android.ACTION_FRIEND_STATUS_CHANGED" == intent.action) {
                val id = intent.getIntExtra("id", 0)
                val status = intent.getIntExtra("status", 0)
                adapter.replaceMatching(
                        object : ListDataSet.Predicate2<RecyclerItem> {
                            override fun test(t: RecyclerItem?): Boolean {
                                return t is SearchProfileItem && t.profile?.let { id == it.uid }
                                        ?: false
                            }
                        },
                        object : ListDataSet.Transformer<RecyclerItem> {
                            override fun transform(v: RecyclerItem?): RecyclerItem? {
                                (v as SearchProfileItem).profile?.isFriend = status == 1 || status == 3
                                return v
                            }
                        })
            }
        }
    }
}
