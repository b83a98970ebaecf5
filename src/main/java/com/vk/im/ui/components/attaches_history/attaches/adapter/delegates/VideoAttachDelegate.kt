package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates

import android.view.View
import com.vk.im.engine.models.attaches.AttachVideo

/**
 * Told of a tap on a video row or on its options button. The row reports them as item and options
 * clicks, which are the video and menu clicks its listener takes.
 */
interface VideoAttachDelegate {
    fun onVideoClick(video: AttachVideo)

    fun onMenuClick(anchor: View, video: AttachVideo)

    fun onItemClick(video: AttachVideo) = onVideoClick(video)

    fun onOptionsClick(anchor: View, video: AttachVideo) = onMenuClick(anchor, video)
}
