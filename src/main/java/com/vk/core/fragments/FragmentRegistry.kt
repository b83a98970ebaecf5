package com.vk.core.fragments

import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager

/**
 * The screens open in one activity, found by the id that navigation keeps in their arguments
 * (FragmentEntry.getImplId), among the activity's fragments and their pages.
 */
class FragmentRegistry(private val activity: FragmentActivity?) {

    fun findFragment(id: String): BaseFragment2? = activity?.let { find(it.supportFragmentManager, id) }

    private fun find(fm: FragmentManager, id: String): BaseFragment2? {
        for (f in fm.fragments) {
            if (f is BaseFragment2 && FragmentEntry.getImplId(f) == id) return f
            if (f.isAdded) find(f.childFragmentManager, id)?.let { return it }
        }
        return null
    }
}
