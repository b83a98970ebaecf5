/*
 * Receives screen switches, where the hidden screen may be null, and top-class changes.
 */
package com.vk.core.fragments

interface FragmentNavigationListener {
    fun onFragmentSwitched(hidden: BaseFragment2?, shown: BaseFragment2)
    fun onTopFragmentClassChanged(fragmentClass: Class<out BaseFragment2>?)
}
