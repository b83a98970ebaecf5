package com.vk.core.fragments

import com.vk.core.fragments.impl.helper.BaseSupportFragment

/**
 * Fragment operations grouped into transactions: beginTransaction, the changes, then commit.
 * Fragments shown through navigation are tagged with their entry id, which findFragmentById looks
 * up.
 */
interface FragmentManagerWrapper {
    fun beginTransaction()
    fun commit()
    fun setCustomAnimations(enter: Int, exit: Int)
    fun add(container: Int, fragment: BaseSupportFragment)
    fun addWithTag(container: Int, fragment: BaseSupportFragment, tag: String)
    fun replace(container: Int, fragment: BaseSupportFragment)
    fun attach(fragment: BaseSupportFragment)
    fun detach(fragment: BaseSupportFragment)
    fun hide(fragment: BaseSupportFragment)
    fun remove(fragment: BaseSupportFragment)
    /** Drops the changes not committed and begins a new transaction. */
    fun clear()
    fun findFragmentById(id: String): BaseFragment2?
}
