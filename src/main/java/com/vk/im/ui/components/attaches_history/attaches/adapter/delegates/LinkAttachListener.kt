package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates

import com.vk.im.engine.models.attaches.AttachLink

/**
 * Told of a tap on a link row
 */
interface LinkAttachListener {
    fun onItemClick(link: AttachLink)
}
