/*
 * Adjusts a RecyclerView for wide screens. Horizontal padding centers the content beyond 924dp,
 * and on tablets a divider decoration is swapped in. Sizes are read only when updateInsets runs.
 */
package com.vk.music

import android.support.v7.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.extensions.setPaddingWithMask
import com.renrero.next.ui.DividerItemDecoration
import me.brasavel.appkit.c.ViewHelper

class MusicListInsets(private val recyclerView: RecyclerView) {

    private var screenWidthDp: Int = 0
    private var decoration: DividerItemDecoration? = null

    companion object {

        const val MAX_CONTENT_WIDTH_DP = 924
    }

    init {
        updateInsets()
    }

    private fun isWide() = screenWidthDp >= MAX_CONTENT_WIDTH_DP

    fun updateInsets() {
        val resources = recyclerView.context.resources
        screenWidthDp = resources.configuration.screenWidthDp

        recyclerView?.run {
            // Centers the content by padding both sides on wide screens
            val padding = if (isWide()) ViewHelper.dp(Math.max(0, (screenWidthDp - MAX_CONTENT_WIDTH_DP) / 2).toFloat()) else 0
            // Example: a 1280dp width gives (1280-924)/2 = 178dp per side; at exactly 924dp the
            // padding is 0.
            setPaddingWithMask(left = padding, right = padding)
        }

        if (Screen.isTablet(recyclerView.context)) {
            // Removing the previous decoration keeps repeated calls from stacking dividers.
            decoration?.let {
                recyclerView.removeItemDecoration(it)
            }
            decoration = DividerItemDecoration(recyclerView, { 1 }, !isWide())
            recyclerView.addItemDecoration(decoration!!)
        }
    }
}
