package com.vk.core.fragments

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * A pager whose pages are fragments, added to the given fragment manager in one transaction per
 * update and tagged by the pager's id and their position. A page that leaves the pager is
 * detached, to be attached again when it comes back; with removePages it is removed instead, as
 * the pages are the owner's own and it hands the same fragments in again.
 */
abstract class BaseFragmentPagerAdapter @JvmOverloads constructor(
    private val fm: FragmentManagerWrapper,
    private val removePages: Boolean = false
) : PagerAdapter() {

    private var inTransaction = false

    abstract fun getItem(position: Int): BaseFragment2

    private fun begin() {
        if (!inTransaction) {
            fm.beginTransaction()
            inTransaction = true
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        begin()
        val tag = "android:switcher:${container.id}:$position"
        val found = fm.findFragmentById(tag)
        if (found != null) {
            fm.attach(found)
            return found
        }
        val fragment = getItem(position)
        fm.addWithTag(container.id, fragment, tag)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        begin()
        if (removePages) fm.remove(obj as BaseFragment2) else fm.detach(obj as BaseFragment2)
    }

    override fun finishUpdate(container: ViewGroup) {
        if (inTransaction) {
            inTransaction = false
            fm.commit()
        }
    }

    override fun isViewFromObject(view: View, obj: Any) = (obj as BaseFragment2).view === view
}
