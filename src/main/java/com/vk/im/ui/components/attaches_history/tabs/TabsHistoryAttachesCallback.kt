package com.vk.im.ui.components.attaches_history.tabs

/**
 * What the attachments history asks of its screen
 */
interface TabsHistoryAttachesCallback {
    fun onNavigationClick()
}
