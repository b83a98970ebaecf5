/*
 * Builds the tabbed attachment history screen for one dialog. At construction it creates one page
 * component per media type through AttachesComponentFactory and keeps that list for the
 * component's lifetime. Each view creation gets its TabsHistoryAttachesVC from the resettable lazy
 * holder, and that controller builds the pager over the pages. Configuration changes are forwarded
 * to every page.
 */
package com.vk.im.ui.components.attaches_history.tabs

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.core.util.resettableLazy
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.attaches.MediaType
import com.vk.im.ui.components.ViewComponent
import com.vk.im.ui.components.attaches_history.attaches.AttachesComponentFactory
import com.vk.im.ui.forward.UiProvider

class AttachesHistoryTabsComponent(
    context: Context,
    private val callback: TabsHistoryAttachesCallback,
    forward: UiProvider,
    engine: ImEngine,
    dialogId: Int
) : ViewComponent() {
    private val attachesComponent =
        AttachesComponentFactory(
            engine,
            forward,
            context,
            dialogId
        )
    /**
     * The order of this list sets the order of the tabs, photos first and links last. The pages
     * are built once here and reused across view recreations, so they outlive any single view.
     */
    private val attachesPages = listOf(
            MediaType.PHOTO,
            MediaType.VIDEO,
            MediaType.AUDIO,
            MediaType.DOC,
            MediaType.LINK
    ).map {
        attachesComponent.create(it)
    }
    private val vcLazy = resettableLazy { TabsHistoryAttachesVC(attachesPages, callback) }
    private val vc by vcLazy

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        attachesPages.forEach { it.onConfigurationChanged(newConfig) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View {
        // The holder is reset before vc is read, so this view gets its controller from a new
        // TabsHistoryAttachesVC construction instead of one made for an earlier view.
        vcLazy.reset()
        return vc.createView(inflater, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the reset in onCreateView, so the controller tied to the old views is
        // released when the view goes away.
        vcLazy.destroy()
    }
}
