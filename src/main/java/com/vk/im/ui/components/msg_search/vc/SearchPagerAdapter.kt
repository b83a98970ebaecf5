/*
 * Feeds a ViewPager one search result page per tab. instantiateItem inflates a list page, wires
 * its RecyclerView to the tab's data source and two scroll listeners, records the page, then hands
 * it to the subclass's bindPage. pageViews and pagePositions are parallel lists kept sorted by
 * pager position, so live pages stay in tab order as the pager creates and destroys them. pauseAll
 * and resumeAll walk only those live pages.
 */
package com.vk.im.ui.components.msg_search.vc

import android.support.v4.view.PagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.util.InputUtils
import com.vk.im.ui.UiResources
import com.vk.im.ui.components.msg_search.SearchState
import com.vk.im.ui.utils.recycler.ScrollListenerBase
import java.util.ArrayList

/**
 * One page per tab. pageViews holds the live pages in tab order.
 */
abstract class SearchPagerAdapter(protected val tabs: List<SearchSection>,
                                  private val listener: SearchCallback,
                                  protected val inflater: LayoutInflater
) : PagerAdapter() {

    /**
     * Only the pages the pager currently holds. Each entry sits at the same index as its pager
     * position in pagePositions.
     */
    protected val pageViews: MutableList<SearchPage> = ArrayList()

    /**
     * Pager positions of the live pages in ascending order, parallel to pageViews. destroyItem
     * finds the slot to remove by searching this list.
     */
    private val pagePositions: MutableList<Int> = ArrayList()

    abstract fun setSearchData(searchData: SearchState)

    abstract fun bindPage(pageNum: Int, page: SearchPage)

    fun isPageVisible(pageNum: Int): Boolean {
        // Indexes the live-page list, so pageNum must be below pageViews.size or the list lookup
        // throws.
        return pageViews[pageNum].view.visibility == View.VISIBLE
    }

    fun getPageView(pageNum: Int): SearchPage {
        return pageViews[pageNum]
    }

    fun getTab(pageNum: Int): SearchSection {
        return tabs[pageNum]
    }

    fun pauseAll() {
        if (pageViews.isEmpty()) return

        for (view in pageViews) {
            view.pause()
        }
    }

    fun resumeAll() {
        if (pageViews.isEmpty()) return

        for (view in pageViews) {
            view.resume()
        }
    }

    /**
     * The position must have been added by instantiateItem, because indexOf gives -1 otherwise and
     * removeAt(-1) throws. Both parallel lists lose the same slot, so they stay aligned.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        val index = pagePositions.indexOf(position)
        pagePositions.removeAt(index)
        pageViews.removeAt(index)
    }

    override fun getCount(): Int {
        return tabs.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return tabs[position].query
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without attaching. The layout is added to the container only at the end, after
        // the page is bound.
        val pageLayout = inflater.inflate(UiResources.Layout2.vkim_msg_search_listview, container, false)
        val page = SearchPage(pageLayout)

        val tab = tabs[position]

        page.recyclerView.layoutManager = LinearLayoutManager(container.context)
        page.recyclerView.adapter = tab.dataSource
        val mode = tab.mode
        val listener = listener
        val condition = tab.condition
        // Слушаем для загрузки новых сообщений
        page.recyclerView.addOnScrollListener(object : ScrollListenerBase() {
            override fun onScrolled(firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // Fires when fewer than 5 rows lie below the last visible one. It repeats on every
                // scroll callback while condition() holds.
                if (condition() && totalItemCount - firstVisibleItem - visibleItemCount < 5) {
                    listener.onLoadMore(this, mode, totalItemCount)
                }
            }
        })
        // Слушаем скролл, чтобы скрыть клавиатуру
        page.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Hides the keyboard once per downward scroll. The flag is set to false after hiding
            // and returns to true only when scrolling goes idle, so one drag hides it a single
            // time.
            private var canHideKeyboard = true
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (!canHideKeyboard && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    canHideKeyboard = true
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (canHideKeyboard && dy > 0) { // вниз
                    InputUtils.hideKeyboard(recyclerView.context)
                    canHideKeyboard = false
                }
            }
        })
        // Убираем анимацию пунктов списка
        page.recyclerView.itemAnimator = null
        // Подставляем реальный слушатель
        tab.dataSource.listener = listener
        // Counts the live positions below this one to find the sorted insert slot. For example,
        // with positions [0, 2] live, instantiating 1 gives index 1, and the list becomes [0, 1,
        // 2].
        val index = pagePositions.count { it < position }
        pagePositions.add(index, position)
        pageViews.add(index, page)
        // The page is recorded before bindPage runs, so the subclass can already reach it through
        // pageViews.
        bindPage(position, page)
        container.addView(pageLayout)
        // The layout itself is the key object. The pager hands it back to isViewFromObject, which
        // compares it to the view, and to destroyItem, which casts it to View.
        return pageLayout
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
}
