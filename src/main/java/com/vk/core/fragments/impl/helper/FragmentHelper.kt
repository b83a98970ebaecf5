/*
 * Wraps one support FragmentManager, taken from an AppCompatActivity or from a fragment's child
 * manager, and stages fragment operations on a single pending transaction. Operations only take
 * effect between beginTransaction (or clear) and commit: before beginTransaction they do nothing,
 * and commit sends the transaction and then drops it. Transaction wraps that begin, change, commit
 * sequence for callers making one change. Untagged add and replace calls share one default tag,
 * which findDefault looks up.
 */
package com.vk.core.fragments.impl.helper

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import com.renrero.next.mods.SOVA
import com.vk.core.fragments.BaseFragment2
import com.vk.core.fragments.FragmentManagerWrapper

open class FragmentHelper<T: BaseSupportFragment> private constructor(
    val fragmentManager: FragmentManager
) : FragmentManagerWrapper {

    /**
     * Throws ClassCastException when the activity is not an AppCompatActivity.
     */
    constructor(activity: Activity) : this((activity as AppCompatActivity).supportFragmentManager)
    constructor(fragment: T) : this(fragment.childFragmentManager)

    /**
     * Null when no transaction is staged; the safe calls below then skip the operation without any
     * error.
     */
    private var transaction: FragmentTransaction? = null

    fun findById(id: Int): T? {
        return fragmentManager.findFragmentById(id) as T?
    }

    fun restoreFragment(savedInstanceState: Bundle, key: String): T {
        return fragmentManager.getFragment(savedInstanceState, key) as T
    }

    fun findByTag(tag: String): T? {
        return fragmentManager.findFragmentByTag(tag) as T?
    }

    fun setAnimations(enter: Int, exit: Int) {
        // Custom animations in a FragmentTransaction apply only to operations added after this
        // call, so it has to come before add or replace.
        transaction?.setCustomAnimations(enter, exit)
        SOVA.addAnims(transaction)
    }

    fun addFragment(container: Int, fragment: T) {
        transaction?.add(container, fragment, defaultTag)
    }

    fun addFragmentWithTag(container: Int, fragment: T, tag: String) {
        transaction?.add(container, fragment, tag)
    }

    fun putFragment(savedInstanceState: Bundle, key: String, fragment: T) {
        fragmentManager.putFragment(savedInstanceState, key, fragment)
    }

    fun showFragment(fragment: T) {
        transaction?.show(fragment)
    }

    fun replaceFragment(container: Int, fragment: T) {
        transaction?.replace(container, fragment, defaultTag)
    }

    fun replaceFragmentWithTag(container: Int, fragment: T, tag: String) {
        transaction?.replace(container, fragment, tag)
    }

    fun hideFragment(fragment: T) {
        transaction?.hide(fragment)
    }

    fun removeFragment(fragment: T) {
        transaction?.remove(fragment)
    }

    fun saveFragmentState(fragment: T): Parcelable? {
        return fragmentManager.saveFragmentInstanceState(fragment)
    }

    override fun setCustomAnimations(enter: Int, exit: Int) = setAnimations(enter, exit)

    override fun add(container: Int, fragment: BaseSupportFragment) {
        transaction?.add(container, fragment, defaultTag)
    }

    override fun addWithTag(container: Int, fragment: BaseSupportFragment, tag: String) {
        transaction?.add(container, fragment, tag)
    }

    override fun replace(container: Int, fragment: BaseSupportFragment) {
        transaction?.replace(container, fragment, defaultTag)
    }

    /**
     * Puts the fragment back on screen, whether it was detached or hidden.
     */
    override fun attach(fragment: BaseSupportFragment) {
        transaction?.attach(fragment)?.show(fragment)
    }

    override fun detach(fragment: BaseSupportFragment) {
        transaction?.detach(fragment)
    }

    override fun hide(fragment: BaseSupportFragment) {
        transaction?.hide(fragment)
    }

    override fun remove(fragment: BaseSupportFragment) {
        transaction?.remove(fragment)
    }

    /**
     * Starts a fresh transaction; any staged one not yet committed is dropped without being
     * committed.
     */
    override fun clear() = beginTransaction()

    /**
     * Navigation tags each fragment with its entry id.
     */
    override fun findFragmentById(id: String): BaseFragment2? = fragmentManager.findFragmentByTag(id) as? BaseFragment2

    override fun beginTransaction() {
        transaction = fragmentManager.beginTransaction()
        SOVA.addAnims(transaction)
    }

    /** One change, committed as soon as it is made: transaction().replace(container, fragment). */
    fun transaction() = Transaction()

    inner class Transaction {
        fun add(container: Int, fragment: BaseSupportFragment) = commitWith { this@FragmentHelper.add(container, fragment) }

        fun replace(container: Int, fragment: BaseSupportFragment) = commitWith { this@FragmentHelper.replace(container, fragment) }

        private fun commitWith(change: () -> Unit) {
            // Replaces any transaction already staged, so its uncommitted operations are lost.
            beginTransaction()
            change()
            commit()
        }
    }

    fun hasTransaction(): Boolean {
        return transaction != null
    }

    fun findDefault(): T? {
        return findByTag(defaultTag)
    }

    override fun commit() {
        try {
            // Allowing state loss keeps the commit from throwing after the host has saved its
            // state; if the immediate commit throws IllegalStateException, the same transaction is
            // committed asynchronously instead.
            transaction?.commitNowAllowingStateLoss()
        } catch (e: IllegalStateException) {
            transaction?.commitAllowingStateLoss()
        }

        // Later operations are no-ops until the next beginTransaction.
        transaction = null
    }

    companion object {
        /**
         * Given to every untagged add and replace, so findDefault can find a fragment placed that
         * way.
         */
        private const val defaultTag = "fragment_default_tag"
    }
}
