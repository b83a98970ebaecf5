package com.vk.navigation

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.vk.core.fragments.BaseFragment2
import com.vk.core.fragments.FragmentEntry
import com.vk.core.fragments.FragmentHost

/**
 * Navigation of a phone screen: each opened fragment goes on top of the host's fragment stack, and
 * back pops it until only the first one is left.
 */
open class DefaultNavigationDelegate<out T>(activity: T, navigationEnabled: Boolean) :
    NavigationDelegate<T>(activity, navigationEnabled) where T : Activity, T : FragmentHost {

    override fun openFragment(fragmentClass: Class<out BaseFragment2>, args: Bundle?) {
        getActivity().getFragmentNavigator().openFragment(FragmentEntry(fragmentClass, args))
    }

    override fun onBackPressedAfterFragment(): Boolean = getActivity().getFragmentNavigator().popBackStack()

    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.let { getActivity().getFragmentNavigator().restoreState(it) }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.let { getActivity().getFragmentNavigator().saveState(it) }
    }
}
