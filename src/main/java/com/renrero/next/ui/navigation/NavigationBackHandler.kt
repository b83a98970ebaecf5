package com.renrero.next.ui.navigation

import android.app.Activity
import com.vk.core.fragments.FragmentHost
import com.vk.navigation.DefaultNavigationDelegate

/**
 * Navigation of a tablet screen and of the drawer: the fragment stack as on a phone, with a side
 * menu that is redrawn when the account changes.
 */
class NavigationBackHandler<out T>(activity: T, navigationEnabled: Boolean) :
    DefaultNavigationDelegate<T>(activity, navigationEnabled) where T : Activity, T : FragmentHost {

    private var navigationDisabled = false

    /**
     * Back no longer leaves the screen (a banned account's): only its own buttons do
     */
    fun disableNavigation() {
        navigationDisabled = true
    }

    override fun onBackPressed(): Boolean = navigationDisabled || super.onBackPressed()

    fun refreshDrawer() {
        getActivity().window?.decorView?.invalidate()
    }
}
