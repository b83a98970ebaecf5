/*
 * Inflates the attachment history screen: a toolbar whose navigation click goes to the callback, a
 * ViewPager backed by the inner adapter over the given page components, and a TabLayout linked to
 * that pager. The adapter creates a page's view when the pager instantiates its position, and it
 * removes and destroys the page when the pager drops it. createView must run before anything reads
 * the lateinit view fields.
 */
package com.vk.im.ui.components.attaches_history.tabs

import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.HistoryAttachesComponent

class TabsHistoryAttachesVC(private val pages: List<HistoryAttachesComponent>, private val callback: TabsHistoryAttachesCallback) {
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var toolbar: Toolbar

    fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.vkim_history_attaches_view_pager, container, false)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.title = inflater.context.getString(R.string.vkim_history_attaches_title)
        toolbar.setNavigationOnClickListener { callback.onNavigationClick() }

        //init view pager
        val adapter = TabsPagerAdapter()
        viewPager = view.findViewById(R.id.vkim_viewpager)
        viewPager.adapter = adapter
        // Setting the limit to the page count, 5 for the five media types, keeps every page
        // instantiated once created, so swiping between tabs does not destroy and rebuild them.
        viewPager.offscreenPageLimit = pages.size

        tabLayout = view.findViewById(R.id.vkim_tab_layout)
        // Tab labels come from the adapter's getPageTitle, so each tab shows its page's title.
        tabLayout.setupWithViewPager(viewPager)
        return view
    }

    private inner class TabsPagerAdapter : PagerAdapter() {
        override fun getCount(): Int = pages.size

        /**
         * instantiateItem returns the page's root view as the key object, so a plain equality
         * check identifies the page.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = pages[position].createView(container, null)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // The view may already be null, in which case there is nothing to detach, but destroy
            // still runs for the page.
            pages[position].view?.let {
                container.removeView(it)
            }
            pages[position].destroy()
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return pages[position].title
        }
    }
}
