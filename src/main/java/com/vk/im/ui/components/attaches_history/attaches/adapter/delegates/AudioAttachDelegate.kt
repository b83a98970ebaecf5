package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates

import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioAttachListItem

/**
 * Told of a tap on an audio row
 */
interface AudioAttachDelegate {
    fun onItemClick(item: AudioAttachListItem)
}
