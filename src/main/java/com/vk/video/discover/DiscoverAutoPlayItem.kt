/*
 * Discover list item that pairs an autoplay source with its own video file controller.
 */
package com.vk.video.discover

import com.vk.video.VideoFileController
import com.renrero.next.media.VideoPlaybackController

class DiscoverAutoPlayItem(autoPlay: VideoPlaybackController) : DiscoverItem2(autoPlay) {

    private val controller = VideoFileController(autoPlay.video, autoPlay.referrer)

    fun getController() = controller

}
