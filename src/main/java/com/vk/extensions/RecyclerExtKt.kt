/*
 * Sets up a RecyclerPaginatedView for phone or tablet layouts. A divider decoration, built by the
 * caller's factory or by default, gets fixed offsets, and on tablets the list is centred with side
 * padding. applyTabletPadding applies only that padding step, and the top-level wrapper exposes
 * the extension to Java under a separate name.
 */
package com.vk.extensions

import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vk.lists.LoadMoreAdapter
import com.vk.lists.RecyclerPaginatedView
import com.renrero.next.ui.DividerItemDecoration
import com.renrero.next.ui.recyclerview.SpanSizeLookup
import me.brasavel.appkit.c.ViewHelper

fun RecyclerPaginatedView.attachItemDecoration(
    factory: ((recycler: RecyclerView, setOffset: Boolean) -> DividerItemDecoration)?
): DividerItemDecoration {
    var padding = 0
    val curWidth = AppContextHolder.context.resources.configuration.screenWidthDp
    val isTablet = Screen.isTablet()
    val itemDecoration = if (factory == null) {
        var adapter = recyclerView.adapter
        // The default decoration needs the inner adapter, because the cast to SpanSizeLookup below
        // throws if the adapter does not implement it.
        if (adapter is LoadMoreAdapter<*>) {
            adapter = adapter.innerAdapter
        }
        DividerItemDecoration(
            recyclerView,
            adapter as SpanSizeLookup,
            isTablet.not()
        )
    } else {
        factory(recyclerView, isTablet.not())
    }
    itemDecoration.setOffsets(ViewHelper.dp(2f), ViewHelper.dp(3f), if (isTablet) ViewHelper.dp(8f) else 0, 0)
    setItemDecoration(itemDecoration)
    if (isTablet) {
        // Centres the content within roughly 924 dp of width. For example, screenWidthDp 1280
        // gives (1280 - 924) / 2 = 178 dp on each side, and 900 gives -12, which is raised to the
        // 16 dp minimum.
        padding = ViewHelper.dp(Math.max(16, (curWidth - 924) / 2))
    }
    recyclerView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
    // Turning off clipping lets items scroll through the side padding instead of being cut at its
    // edge.
    recyclerView.clipToPadding = false
    recyclerView.setPadding(padding, 0, padding, 0)
    return itemDecoration
}

@JvmName("attachItemDecorationTo")
fun attachItemDecoration(
    view: RecyclerPaginatedView,
    factory: ((recycler: RecyclerView, setOffset: Boolean) -> DividerItemDecoration)?
): DividerItemDecoration = view.attachItemDecoration(factory)

fun RecyclerPaginatedView.applyTabletPadding() {
    val ctx = AppContextHolder.context
    var padding = 0
    val curWidth = ctx.resources.configuration.screenWidthDp
    val isTablet = Screen.isTablet()
    if (isTablet) {
        padding = ViewHelper.dp(Math.max(16, (curWidth - 924) / 2))
    }
    recyclerView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
    recyclerView.clipToPadding = false
    recyclerView.setPadding(padding, 0, padding, 0)
}
