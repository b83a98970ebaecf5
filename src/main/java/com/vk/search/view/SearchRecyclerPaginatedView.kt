package com.vk.search.view

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.core.util.Screen
import com.vk.lists.RecyclerPaginatedView

/**
 * The list of a search tab. Its list sits 8dp below the top of the view.
 */
class SearchRecyclerPaginatedView(context: Context?) : RecyclerPaginatedView(context) {

    companion object {
        @JvmStatic
        fun listLayoutParams(): FrameLayout.LayoutParams {
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.topMargin = Screen.dp(8)
            return params
        }
    }

    init {
        swipeRefreshLayout.layoutParams = listLayoutParams()
    }
}
