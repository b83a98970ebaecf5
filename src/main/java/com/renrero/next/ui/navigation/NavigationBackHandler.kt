package com.renrero.next.ui.navigation

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.vk.apps.AppsFragment
import com.vk.core.fragments.BaseFragment2
import com.vk.core.fragments.FragmentHost
import com.vk.menu.MenuViewItem
import com.vk.navigation.DefaultNavigationDelegate
import com.vk.navigation.NavigationDelegate
import com.vk.webapp.SupportFragment
import com.renrero.next.R
import com.renrero.next.auth.AuthManager
import com.renrero.next.fragments.GamesFragment
import com.renrero.next.fragments.PhotosFragment
import com.renrero.next.fragments.documents.DocumentsFragment
import com.renrero.next.fragments.fave.FaveRemoveFragment
import com.renrero.next.fragments.friends.FriendsFragment
import com.renrero.next.fragments.groups.GroupsFragment
import com.renrero.next.fragments.MusicFragment
import com.renrero.next.fragments.video.VideosFragment

/**
 * Navigation of a tablet screen and of the drawer: the fragment stack as on a phone, with a side
 * menu of the main menu's items (R.id.menu_*, as GamesMenuCache names them, and the apps, whose
 * screen is titled menu_apps), each opening its screen; the menu is redrawn when the account changes.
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

    /** The side menu beside the screen's root. */
    override fun attachRootView(view: View) {
        val activity = getActivity()
        val menu = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        addMenuRows(menu, this)
        val row = LinearLayout(activity)
        row.addView(ScrollView(activity).apply { addView(menu) }, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        row.addView(view, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        super.attachRootView(row)
    }

    companion object {
        /** The main menu's rows, shared by the side menu and the phone's menu tab (MenuFragment). */
        private val menuItems = listOf(
                MenuViewItem(0, R.id.menu_fave, R.string.menu_fave),
                MenuViewItem(0, R.id.menu_friends, R.string.menu_friends),
                MenuViewItem(0, R.id.menu_groups, R.string.menu_groups),
                MenuViewItem(0, R.id.menu_photos, R.string.menu_photos),
                MenuViewItem(0, R.id.menu_videos, R.string.menu_videos),
                MenuViewItem(0, R.id.menu_audios, R.string.menu_audios),
                MenuViewItem(0, R.id.menu_games, R.string.menu_games),
                MenuViewItem(0, R.id.menu_apps, R.string.menu_apps),
                MenuViewItem(0, R.id.menu_documents, R.string.menu_documents),
                MenuViewItem(0, R.id.menu_support, R.string.menu_support))

        /** Adds a row for each main menu item, each opening its screen through the delegate. */
        @JvmStatic
        fun addMenuRows(menu: LinearLayout, delegate: NavigationDelegate<*>) {
            for (item in menuItems) menu.addView(menuRow(menu.context, item.bindObject as Int) { openMenuItem(delegate, item.itemId) })
        }

        @JvmStatic
        fun menuRow(context: Context, title: Int, onClick: () -> Unit) = TextView(context).apply {
            setText(title)
            setPadding(32, 32, 32, 32)
            setOnClickListener { onClick() }
        }

        /** Opens the screen of a main menu item, titled as its row: the user's own, where the screen is an owner's. */
        @JvmStatic
        fun openMenuItem(delegate: NavigationDelegate<*>, menuItemId: Int) {
            val uid = AuthManager.getCurrent().getUserId()
            val title = delegate.getActivity().getString(menuItems.first { it.itemId == menuItemId }.bindObject as Int)
            val args = Bundle().apply { putInt("uid", uid); putInt("owner_id", uid); putString("title", title) }
            val screen: Class<out BaseFragment2> = when (menuItemId) {
                R.id.menu_fave -> FaveRemoveFragment::class.java
                R.id.menu_friends -> FriendsFragment::class.java
                R.id.menu_groups -> GroupsFragment::class.java
                R.id.menu_photos -> PhotosFragment::class.java
                R.id.menu_videos -> VideosFragment::class.java
                R.id.menu_audios -> MusicFragment::class.java
                R.id.menu_games -> GamesFragment::class.java
                R.id.menu_apps -> AppsFragment::class.java
                R.id.menu_documents -> DocumentsFragment::class.java
                else -> {
                    SupportFragment.open(delegate.getActivity(), null, null, null)
                    return
                }
            }
            delegate.openFragment(screen, args)
        }
    }
}
