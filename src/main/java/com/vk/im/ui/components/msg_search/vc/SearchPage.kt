package com.vk.im.ui.components.msg_search.vc

import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.im.ui.R

/**
 * One search tab's page: its list, shown while the tab has results. A paused page (the search is hidden) lays
 * nothing out.
 */
class SearchPage(val view: View) {
    val recyclerView: RecyclerView = view.findViewById(R.id.vkim_search_list)

    fun show() {
        view.visibility = View.VISIBLE
    }

    fun hide() {
        view.visibility = View.INVISIBLE
    }

    fun pause() = recyclerView.setLayoutFrozen(true)

    fun resume() = recyclerView.setLayoutFrozen(false)
}
