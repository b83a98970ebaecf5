package com.vk.core.fragments

/**
 * An activity whose screens are fragments kept in a navigation stack.
 */
interface FragmentHost {
    fun getFragmentNavigator(): FragmentNavigationController
}
