/*
 * Audio tab of the attachment history: a vertical list whose item clicks go straight to the
 * AudioAttachViewController, which the base class also uses as the presenter for paging and
 * refresh. Strings and the layout manager are resolved once at construction, and the page size of
 * 100 sets the load-more threshold.
 */
package com.vk.im.ui.components.attaches_history.attaches.view_controller

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.vk.im.ui.UiResources
import com.vk.im.ui.components.attaches_history.attaches.AudioAttachViewController
import com.vk.im.ui.components.attaches_history.attaches.adapter.AudioAttachesAdapter
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.AudioAttachDelegate
import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioAttachListItem
import com.vk.im.ui.views.adapters.AttachesAdapterBase

class AudioAttachesViewController(context: Context, component: AudioAttachViewController, mode: Int) : AttachesViewController(component, 100) {

    private val emptyText = context.getString(UiResources.DialogFactory.vkim_history_attaches_empty_list_audio)
    private val tabTitle = context.getString(UiResources.DialogFactory.vkim_history_attaches_tab_audio)
    /**
     * Created once and returned by every createLayoutManager call, so each view creation attaches
     * this same instance.
     */
    private val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
    override val adapter: AttachesAdapterBase = AudioAttachesAdapter().apply {
        setDelegate(AudioItemListener(component))
    }

    /**
     * Adapts AudioAttachDelegate to the component and forwards the clicked item unchanged.
     */
    private class AudioItemListener(private val component: AudioAttachViewController) : AudioAttachDelegate {

        override fun onItemClick(item: AudioAttachListItem) {
            component.onItemClick(item)
        }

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

}
