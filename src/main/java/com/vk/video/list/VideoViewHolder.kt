/*
 * Keeps a video list row whose item view is always a VideoListContainerView. The constructor gives
 * its video view the session id and click listener, and bind stores the playback controller and
 * forwards it, the file controller and the position to the container. The HolderPosition methods
 * report the video view's visible share and distance from the screen center.
 */
package com.vk.video.list

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.vk.video.VideoFileController
import com.vk.video.view.VideoListContainerView
import com.renrero.next.media.HolderPosition
import com.renrero.next.media.VideoPlaybackController

class VideoViewHolder(
    private val parentContainer: ViewGroup,
    private val clickListener: View.OnClickListener,
    sessionId: Int
) : RecyclerView.ViewHolder(VideoListContainerView(parentContainer.context)), HolderPosition {

    var item: VideoPlaybackController? = null
        private set

    override fun getPercentageOnScreen(): Float {
        // Falls back to 0 (not visible) when the item view has no video view.
        return ((itemView as? VideoListContainerView)?.videoView)?.percentageOnScreen ?: 0f
    }

    override fun getScreenCenterDistance(): Int {
        // Falls back to -1 when no video view is available.
        return ((itemView as? VideoListContainerView)?.videoView)?.screenCenterDistance ?: -1
    }

    init {
        with((itemView as VideoListContainerView).videoView) {
            setSessionId(sessionId)
            this.clickListener = clickListener
        }
    }

    fun bind(item: VideoPlaybackController, controller: VideoFileController, listPosition: Int) {
        this.item = item
        (itemView as VideoListContainerView).also {
            // The parent container is set as the video view's contentView before the container
            // binds the item.
            it.videoView.contentView = parentContainer
            it.bind(item, controller, listPosition)
        }
    }
}
