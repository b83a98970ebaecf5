package com.vk.im.ui.components.attaches_history.attaches.view_controller

import android.support.v7.util.DiffUtil
import android.view.View
import android.view.ViewGroup
import com.vk.im.ui.views.adapter.AttachListItem

/**
 * The view of one attachments history tab, as its component drives it
 */
interface AttachViewCallbacks {
    fun onCreateView(group: ViewGroup): View

    fun onDestroyView()

    fun getTabTitle(): String

    fun showItems(items: List<AttachListItem>, result: DiffUtil.DiffResult)

    fun showProgress(show: Boolean)

    fun setRefreshing(show: Boolean)

    fun setEmptyVisible(visible: Boolean)

    fun onError(e: Throwable)
}
