package com.renrero.next.helpers

import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.MenuInflater
import com.vk.core.fragments.BaseFragment2

/** What a screen's toolbar does for it. */
object FragmentHelper {
    /** The back arrow: closes the screen, or goes back in its activity. */
    @JvmStatic
    fun goBack(fragment: Fragment) {
        if (fragment is BaseFragment2) fragment.finish() else fragment.activity?.onBackPressed()
    }

    /**
     * Puts the screen's options menu into its toolbar. False: the back button is left to the
     * caller.
     */
    @JvmStatic
    fun setupToolbar(fragment: Fragment, toolbar: Toolbar): Boolean {
        toolbar.menu.clear()
        fragment.onCreateOptionsMenu(toolbar.menu, MenuInflater(toolbar.context))
        return false
    }

    /** A screen opened over another one (its activity is not its task's first) shows a back arrow. */
    @JvmStatic
    fun shouldShowBackButton(fragment: Fragment): Boolean = fragment.activity?.isTaskRoot == false
}
