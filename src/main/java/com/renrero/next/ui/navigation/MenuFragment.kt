package com.renrero.next.ui.navigation

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.vk.core.fragments.BaseFragment
import com.vk.navigation.NavigationHost2
import com.renrero.next.MainActivity
import com.renrero.next.R

/**
 * The main menu tab of the bottom navigation: the side menu's rows (NavigationBackHandler), each
 * opening its screen, and "Log out", which the main screen carries out (MainActivity's key_logout).
 */
class MenuFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val menu = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        NavigationBackHandler.addMenuRows(menu, (activity as NavigationHost2).navigationDelegate)
        menu.addView(NavigationBackHandler.menuRow(context, R.string.log_out) {
            startActivity(MainActivity.createLogoutIntent(context).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        })
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(Toolbar(context).apply { setTitle(R.string.menu) })
            addView(ScrollView(context).apply { addView(menu) }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
