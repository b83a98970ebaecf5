/*
 * Builds the videos history list on AttachesAdapterBase from a video row delegate and a loading
 * row delegate; setDelegate hands the row delegate the listener for taps.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter

import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.LoadingAttachDelegate
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.VideoAttachDelegate
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.VideoAttachDelegate2
import com.vk.im.ui.views.adapters.AttachesAdapterBase

/**
 * The videos tab's list: video rows and the loading row
 */
class VideoAttachesAdapter private constructor(private val videos: VideoAttachDelegate2) : AttachesAdapterBase(videos, LoadingAttachDelegate()) {
    /**
     * The row delegate is made here and reached only through setDelegate.
     */
    constructor() : this(VideoAttachDelegate2())

    fun setDelegate(delegate: VideoAttachDelegate) {
        videos.listener = delegate
    }
}
