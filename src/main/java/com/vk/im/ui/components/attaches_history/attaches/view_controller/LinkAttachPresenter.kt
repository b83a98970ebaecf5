/*
 * Builds the links tab of the attachments history on top of AttachesViewController, which asks
 * this class for its adapter, empty-list text, tab title and layout manager. Each link row comes
 * from LinkAttachDelegate, and a click on it goes through LinkClickListener to the component's
 * onLinkClick. LoadingAttachDelegate supplies the adapter's loading row.
 */
package com.vk.im.ui.components.attaches_history.attaches.view_controller

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.LinkAttachViewController
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.LinkAttachDelegate
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.LinkAttachListener
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.LoadingAttachDelegate
import com.vk.im.ui.views.adapters.AttachesAdapterBase

/**
 * The links tab shown as a single-column list; a tap on a link hands it to the component
 */
class LinkAttachPresenter(context: Context, component: LinkAttachViewController, pageSize: Int) :
        AttachesViewController(component, pageSize) {

    /**
     * Both texts are read from resources once, when the presenter is built, and the getters below
     * return them as they are.
     */
    private val emptyText = context.getString(R.string.vkim_history_attaches_empty_list_link)
    private val tabTitle = context.getString(R.string.vkim_history_attaches_tab_link)
    /**
     * One LinearLayoutManager is made per presenter, so every createLayoutManager call hands back
     * this same instance.
     */
    private val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
    override val adapter: AttachesAdapterBase = LinkAttachesAdapter(LinkAttachDelegate().apply {
        listener = LinkClickListener(component)
    })

    private class LinkAttachesAdapter(links: LinkAttachDelegate) : AttachesAdapterBase(links, LoadingAttachDelegate())

    private class LinkClickListener(private val component: LinkAttachViewController) : LinkAttachListener {
        override fun onItemClick(link: AttachLink) {
            component.onLinkClick(link)
        }
    }

    override fun getEmptyText(): String = emptyText

    override fun getTabTitle(): String = tabTitle

    override fun createLayoutManager(): RecyclerView.LayoutManager = layoutManager
}
