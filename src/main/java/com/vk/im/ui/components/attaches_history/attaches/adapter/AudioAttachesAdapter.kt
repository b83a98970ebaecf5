/*
 * Builds the audio history list on AttachesAdapterBase from an audio row delegate and a loading
 * row delegate; setDelegate hands the row delegate the tap listener.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter

import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.AudioAttachDelegate
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.AudioAttachDelegate2
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.LoadingAttachDelegate
import com.vk.im.ui.views.adapters.AttachesAdapterBase

/**
 * The audio tab's list: audio rows and the loading row
 */
class AudioAttachesAdapter private constructor(private val audios: AudioAttachDelegate2) : AttachesAdapterBase(audios, LoadingAttachDelegate()) {
    /**
     * The adapter makes its row delegate itself, reachable only through setDelegate.
     */
    constructor() : this(AudioAttachDelegate2())

    fun setDelegate(delegate: AudioAttachDelegate) {
        audios.listener = delegate
    }
}
