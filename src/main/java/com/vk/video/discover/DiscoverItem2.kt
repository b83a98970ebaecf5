package com.vk.video.discover

import com.renrero.next.media.VideoPlaybackController

/**
 * An item of the video discover list: the playback of the video it shows.
 */
open class DiscoverItem2(private val autoPlay: VideoPlaybackController) {

    fun getAutoPlay() = autoPlay
}
