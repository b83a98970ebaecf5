/*
 * Photo tab of the attachment history: photos flow left to right in wrapping rows spread out to
 * the row edges. A tap opens the viewer through the PhotoAttachesComponent, which is also the
 * presenter for paging and refresh.
 */
package com.vk.im.ui.components.attaches_history.attaches.view_controller

import android.content.Context
import android.support.v7.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.PhotoAttachesComponent
import com.vk.im.ui.components.attaches_history.attaches.adapter.PhotoAttachesAdapter
import com.vk.im.ui.views.adapters.AttachesAdapterBase

class PhotoAttachesViewController constructor(private val activity: Context, component: PhotoAttachesComponent, mode: Int) :
        AttachesViewController(component, 100) {

    private val emptyText = activity.getString(R.string.vkim_history_attaches_empty_list_photo)
    private val tabTitle = activity.getString(R.string.vkim_history_attaches_tab_photo)
    override val adapter: AttachesAdapterBase = PhotoAttachesAdapter().apply {
        setOnPhotoClick(component::openViewer)
    }

    override fun getEmptyText(): String {
        return emptyText
    }

    override fun getTabTitle(): String {
        return tabTitle
    }

    /**
     * Unlike the audio, doc and video tabs, this builds a new FlexboxLayoutManager on each call,
     * so every view creation gets a fresh one; the base class reads its visible positions through
     * the Flexbox branch.
     */
    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return FlexboxLayoutManager(activity).apply {
            flexDirection = FlexDirection.ROW
            flexWrap = FlexWrap.WRAP
            justifyContent = JustifyContent.SPACE_BETWEEN
        }
    }

}
