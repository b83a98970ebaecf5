/*
 * Video tab of the attachment history: videos appear in a list or grid whose column count depends
 * on orientation and tablet size, and video clicks and menu-button taps go to the
 * VideoAttachesPresenter. The host calls onOrientationChanged to swap the layout manager while
 * keeping the middle of the visible range in view. showVideoMenu pops up a menu built from
 * presenter-provided entries and sends the chosen entry back to the presenter.
 */
package com.vk.im.ui.components.attaches_history.attaches.view_controller

import android.content.Context
import android.content.res.Configuration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import com.vk.core.util.Screen
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.ui.UiResources
import com.vk.im.ui.components.attaches_history.attaches.VideoAttachesPresenter
import com.vk.im.ui.components.attaches_history.attaches.adapter.VideoAttachesAdapter
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.VideoAttachDelegate
import com.vk.im.ui.components.attaches_history.attaches.model.video.VideoAttachMenu
import com.vk.im.ui.views.adapters.AttachesAdapterBase

class VideoAttachesViewController constructor(private val context: Context, private val presenter: VideoAttachesPresenter, mode: Int) :
        AttachesViewController(presenter, 100) {

    private val emptyText = context.getString(UiResources.DialogFactory.vkim_history_attaches_empty_list_video)
    private val tabTitle = context.getString(UiResources.DialogFactory.vkim_history_attaches_tab_video)
    /**
     * Chosen from the orientation at construction and reused by createLayoutManager;
     * onOrientationChanged replaces the RecyclerView's manager but not this field, so a later
     * onCreateView starts from this construction-time layout.
     */
    private val layoutManager: RecyclerView.LayoutManager = createLayoutManagerForOrientation(context.resources.configuration.orientation)
    override val adapter: AttachesAdapterBase = VideoAttachesAdapter().apply {
        setDelegate(object : VideoAttachDelegate {
            override fun onVideoClick(video: AttachVideo) {
                presenter.onVideoClick(video)
            }

            override fun onMenuClick(anchor: View, video: AttachVideo) {
                presenter.onMenuClick(anchor, video)
            }
        })
    }

    override fun getEmptyText(): String {
        return emptyText
    }

    override fun getTabTitle(): String {
        return tabTitle
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return layoutManager
    }

    /**
     * Phone portrait gets a single-column list, tablet portrait and phone landscape get 2 columns,
     * and tablet landscape gets 3.
     */
    private fun createLayoutManagerForOrientation(orientation: Int): RecyclerView.LayoutManager {
        val isTablet = Screen.isTablet(context)
        return if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isTablet) GridLayoutManager(context, 2) else LinearLayoutManager(context)
        } else {
            if (isTablet) GridLayoutManager(context, 3) else GridLayoutManager(context, 2)
        }
    }

    fun onOrientationChanged(orientation: Int) {
        // Skipped before onCreateView, when the RecyclerView does not exist yet.
        if(hasView()) {
            // Midpoint of the visible range: first 10 and last 15 give (10 + 15) / 2 = 12, so the
            // centre stays on screen after the column count changes.
            val position = (findFirstVisiblePosition(getRecyclerView()) + findLastVisiblePosition(getRecyclerView())) / 2
            getRecyclerView().layoutManager = createLayoutManagerForOrientation(orientation)
            // Scrolling comes after the swap so that the new layout manager applies the position.
            getRecyclerView().scrollToPosition(position)
        }
    }

    fun showVideoMenu(anchor: View, attach: AttachVideo, menus: List<VideoAttachMenu>) {
        val menu = PopupMenu(context, anchor)
        // Each item's id is its index in menus, which is how the click listener maps a chosen item
        // back to its VideoAttachMenu; all items share group and order 0, so they appear in list
        // order.
        for (index in menus.indices) {
            val popupMenu = menus[index]
            menu.menu.add(0, index, 0, popupMenu.title)
        }
        menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val popupMenu = menus[item.itemId]
                presenter.onMenuItemClick(popupMenu, attach)
                // Returning true marks the click as handled.
                return true
            }
        })
        menu.show()
    }

}
