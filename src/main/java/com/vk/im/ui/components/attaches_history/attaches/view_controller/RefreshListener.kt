/*
 * Adapts a plain function to SwipeRefreshLayout's refresh callback, so a method reference such as
 * presenter::refresh can be passed.
 */
package com.vk.im.ui.components.attaches_history.attaches.view_controller

import android.support.v4.widget.SwipeRefreshLayout

internal class RefreshListener(private val refreshAction: () -> Unit) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        refreshAction()
    }

}
