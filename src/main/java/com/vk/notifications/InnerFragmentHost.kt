package com.vk.notifications

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.renrero.next.R
import com.vk.core.fragments.BaseFragment
import com.vk.core.fragments.BaseFragment2
import com.vk.navigation.NavigationDelegate

/**
 * The notifications tab: it shows the notifications list (NotificationsFragment2) inside itself,
 * in R.id.inner_fragment_wrapper, where the list's title spinner can put the comments instead.
 */
class InnerFragmentHost : BaseFragment() {

    val innerRouter: FragmentManager
        get() = childFragmentManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply { id = R.id.inner_fragment_wrapper }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            innerRouter.beginTransaction().replace(R.id.inner_fragment_wrapper, NotificationsFragment2()).commit()
        }
    }
}

/** The screen in front of a navigation delegate, or null without one. */
internal val NavigationDelegate<*>?.currentFragment: BaseFragment2?
    get() = this?.getCurrentFragment()
