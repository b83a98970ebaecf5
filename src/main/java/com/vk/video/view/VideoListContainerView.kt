package com.vk.video.view

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.video.VideoFileController
import com.renrero.next.media.VideoPlaybackController

/**
 * A row of a video list: the feed item (header, player, panel) that plays its video in place.
 */
class VideoListContainerView(context: Context) : FrameLayout(context) {

    private val itemView = VideoItemView(context)

    val videoView: VideoPlayerView
        get() = itemView.getVideoView()

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(itemView)
    }

    fun bind(item: VideoPlaybackController, controller: VideoFileController, position: Int) {
        itemView.bind(item, controller, position)
    }
}
