/*
 * Document tab of the attachment history: a vertical list whose item clicks open the document
 * through the DocAttachesComponent, which is also the presenter for paging and refresh. Empty and
 * tab texts are read from string resources at construction, and the page size of 100 sets the
 * load-more threshold.
 */
package com.vk.im.ui.components.attaches_history.attaches.view_controller

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.DocAttachesComponent
import com.vk.im.ui.components.attaches_history.attaches.adapter.DocAttachesAdapter
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.DocAttachDelegate
import com.vk.im.ui.views.adapters.AttachesAdapterBase

class DocAttachesViewController constructor(context: Context, component: DocAttachesComponent, mode: Int) :
        AttachesViewController(component, 100) {

    private val emptyText = context.getString(R.string.vkim_history_attaches_empty_list_doc)
    private val tabTitle = context.getString(R.string.vkim_history_attaches_tab_doc)
    /**
     * Created once and returned by every createLayoutManager call, so each view creation attaches
     * this same instance.
     */
    private val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
    override val adapter: AttachesAdapterBase = DocAttachesAdapter(context).apply {
        setDelegate(DocItemListener(component))
    }

    private class DocItemListener(private val component: DocAttachesComponent) : DocAttachDelegate {

        /**
         * Passes the doc, its index and the adapter-supplied view mapper on to openDoc unchanged;
         * what the mapper returns is up to the adapter.
         */
        override fun onItemClick(doc: AttachDoc, index: Int, shareViewProvider: (View) -> View) {
            component.openDoc(doc, index, shareViewProvider)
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
