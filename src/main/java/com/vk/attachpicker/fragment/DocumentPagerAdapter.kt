/*
 * Presents DocumentListPage objects as ViewPager pages, with titles held in a second list at the
 * same indexes. Each page's own view serves as the pager's key object, so instantiateItem,
 * destroyItem and isViewFromObject all work with that one view.
 */
package com.vk.attachpicker.fragment

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.renrero.next.api.Document

internal class DocumentPagerAdapter : PagerAdapter() {
    private val pages = ArrayList<DocumentListPage>()
    private val titles = ArrayList<String>()

    /**
     * Passes the changed document to every page, and each page redraws only the rows that match
     * it.
     */
    fun updateDocument(document: Document) {
        pages.forEach { it.refreshItem(document) }
    }

    /**
     * Appends rather than replaces; pages and titles must arrive in equal numbers and the same
     * order, because getPageTitle looks up titles by page position.
     */
    fun addPages(pages: List<DocumentListPage>, titles: List<String>) {
        this.pages += pages
        this.titles += titles

        notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return pages.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages.getOrNull(position)
        val view = page?.getView()

        if (view != null) {
            container.addView(view)
        }

        return view as View
    }

    /**
     * The key returned by instantiateItem is the page view itself, so identity is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
