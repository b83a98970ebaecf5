package com.vk.im.ui.components.msg_search

import com.vk.analytics.eventtracking.Event
import com.vk.analytics.eventtracking.VkTracker
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.Source
import com.vk.im.ui.components.dialogs_list.SelectionMode
import com.vk.im.ui.components.msg_search.vc.HideReason

/**
 * Statistics of the message search: what was searched where, the tab turned to, what was tapped and how it closed
 */
object SearchAnalytics {

    fun onSearchStart(source: Source, mode: SearchMode, query: String) =
            log("start", "source" to source.name, "mode" to mode.name, "length" to query.length)

    fun onOfflineSearch() = log("offline")

    /** confirm: the user turned to the tab, rather than the results' own mode */
    fun onModeSelected(confirm: Boolean, mode: SearchMode) = log("mode", "mode" to mode.name, "confirm" to confirm)

    fun onSelected(selectionMode: SelectionMode?, totalPingCount: Int) =
            log("select", "selection" to selectionMode?.name, "results" to totalPingCount)

    fun onHide(reason: HideReason) = log("hide", "reason" to reason.name)

    fun onBack() = log("back")

    fun onReset() = log("open")

    private fun log(action: String, vararg params: Pair<String, Any?>) {
        val event = Event.Builder().setName("im_search").addParam("action", action)
        for ((key, value) in params) event.addParam(key, value)
        VkTracker.logEvent(event.build())
    }
}
