package com.vk.navigation

import android.app.Activity
import android.os.Bundle
import android.support.design.bottomnavigation.LabelVisibilityMode
import android.support.design.widget.BottomNavigationView
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import com.vk.core.fragments.BaseFragment2
import com.vk.core.fragments.FragmentEntry
import com.vk.core.fragments.FragmentHost
import com.vk.discover.DiscoverFragment2
import com.vk.notifications.InnerFragmentHost
import com.renrero.next.R
import com.renrero.next.fragments.messages.dialogs.DialogsFragment
import com.renrero.next.ui.navigation.MenuFragment

/**
 * Navigation of a phone screen: each opened fragment goes on top of the host's fragment stack, and
 * back pops it until only the first one is left. Where navigation is enabled, the bottom navigation
 * (R.id.bottom_nav_content) has a tab for each top-level screen, each with a stack of its own; it is
 * hidden over a screen opened with "no_bottom_navigation".
 */
open class DefaultNavigationDelegate<out T>(activity: T, navigationEnabled: Boolean) :
    NavigationDelegate<T>(activity, navigationEnabled) where T : Activity, T : FragmentHost {

    /** The tabs' titles and first screens, in the bar's order; none without navigation. */
    private val tabs: List<Pair<Int, FragmentEntry>> = if (!navigationEnabled) emptyList() else listOf(
            R.string.newsfeed_list_news to FragmentEntry(NavigationBuilder.getDelegate().getNewsfeedFragmentClass()),
            R.string.discover_title to entryOf(DiscoverFragment2.DiscoverBuilder()),
            R.string.messages to entryOf(DialogsFragment.Builder()),
            R.string.not_notifications to FragmentEntry(InnerFragmentHost::class.java),
            R.string.menu to FragmentEntry(MenuFragment::class.java))

    private var bottomNav: BottomNavigationView? = null

    /** The heads of the tabs' stacks, or null for the one stack of a screen without navigation. */
    val stackHeads: List<FragmentEntry>?
        get() = tabs.takeIf { it.isNotEmpty() }?.map { it.second }

    private fun entryOf(builder: NavigationBuilder) =
            NavigationBuilder.getFragmentEntry(builder.createIntent(getActivity().applicationContext).extras)!!

    override fun openFragment(fragmentClass: Class<out BaseFragment2>, args: Bundle?) {
        getActivity().getFragmentNavigator().openFragment(FragmentEntry(fragmentClass, args))
        updateBottomNavigation()
    }

    override fun onBackPressedAfterFragment(): Boolean =
            getActivity().getFragmentNavigator().popBackStack().also { updateBottomNavigation() }

    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.let { getActivity().getFragmentNavigator().restoreState(it) }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.let { getActivity().getFragmentNavigator().saveState(it) }
    }

    /** The screen's root above the bottom navigation, where there are tabs. */
    override fun attachRootView(view: View) {
        if (tabs.isEmpty()) return super.attachRootView(view)
        val activity = getActivity()
        val bar = BottomNavigationView(activity).apply {
            id = R.id.bottom_nav_content
            labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
            tabs.forEachIndexed { i, tab -> menu.add(Menu.NONE, i, i, tab.first) }
            setOnNavigationItemSelectedListener { openTab(it.itemId); true }
        }
        bottomNav = bar
        val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        root.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        root.addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        super.attachRootView(root)
    }

    /** Shows a tab's stack, or its first screen again when the tab is shown already. */
    private fun openTab(index: Int) {
        getActivity().getFragmentNavigator().showStackOrClearIfShowed(tabs[index].second)
        updateBottomNavigation()
    }

    /** The bar marks the shown screen's tab and hides under a screen opened without it. */
    private fun updateBottomNavigation() {
        val bar = bottomNav ?: return
        val current = getCurrentFragment()
        val tab = tabs.indexOfFirst { it.second.fragmentClass == current?.javaClass }
        if (tab >= 0) bar.menu.getItem(tab).isChecked = true
        bar.visibility = if (current?.arguments?.getBoolean("no_bottom_navigation") == true) View.GONE else View.VISIBLE
    }
}
