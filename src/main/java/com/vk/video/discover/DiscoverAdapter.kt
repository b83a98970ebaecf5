/*
 * Adapts a list of discover items to a RecyclerView and serves their autoplay sources to
 * media-list consumers such as the center-item finder. Only DiscoverAutoPlayItem rows get the
 * video view type; binding and window attach both connect the row's player view to the item's
 * autoplay source and to its file controller as a listener. Detaching undoes those links in
 * reverse, releasing the view and clearing its callback and focus.
 */
package com.vk.video.discover

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.vk.lists.BaseListAdapter
import com.vk.video.list.VideoViewHolder
import com.vk.video.view.VideoListContainerView
import com.vk.video.view.VideoPlayerView
import com.vk.video.view.VideoView
import com.renrero.next.attachments.VideoAttachment
import com.renrero.next.media.MediaListProvider
import com.renrero.next.media.MediaSource2

class DiscoverAdapter(private val clickListener: View.OnClickListener, private val videoViewListener: VideoView.ViewCallback) : BaseListAdapter<DiscoverItem2, RecyclerView.ViewHolder>(),
        MediaListProvider {

    companion object {

        private const val TYPE_VIDEO_AUTO_PLAY = 0
    }

    /**
     * The center-item finder reads this per position to choose what to autoplay.
     */
    override fun getMediaItem(position: Int): MediaSource2? {
        return getItem(position)?.getAutoPlay()
    }

    /**
     * Every row that is not an autoplay item reports -1, and such rows are left unbound in
     * onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position) is DiscoverAutoPlayItem) {
            TYPE_VIDEO_AUTO_PLAY
        } else {
            -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        val itemViewType = getItemViewType(position)

        if (itemViewType == TYPE_VIDEO_AUTO_PLAY) {
            val videoHolder = holder as VideoViewHolder
            val videoView = (videoHolder.itemView as VideoListContainerView).videoView
            val getItem = item as DiscoverAutoPlayItem
            getItem.getAutoPlay().attachView(videoView)
            getItem.getController().addListener(videoView)
            videoHolder.bind(getItem.getAutoPlay(), getItem.getController(), position)
        }
    }

    /**
     * The second parameter is the view type, but it is ignored: a VideoViewHolder is built for
     * every row.
     */
    override fun onCreateViewHolder(group: ViewGroup, position: Int): RecyclerView.ViewHolder {
        return VideoViewHolder(group, clickListener,
                VideoAttachment.getCurrentScreenHash(group.context))
    }

    /**
     * A recycled holder may be reattached without a rebind, so the view, controller listener and
     * callback are hooked up again here.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder.itemViewType == TYPE_VIDEO_AUTO_PLAY) {
            val videoHolder = holder as VideoViewHolder
            val videoView = (videoHolder.itemView as VideoListContainerView).videoView
            val videoAttachment = videoHolder.item
            videoAttachment?.attachView(videoView)

            (getItem(videoHolder.adapterPosition) as? DiscoverAutoPlayItem)?.getController()?.addListener(videoView)
            videoView.setViewCallback(videoViewListener)

            val videoCallback = videoView.callback
            // The cover is shown only when a callback exists and it is neither loading nor in an
            // error state.
            if (videoCallback != null && !videoCallback.isLoading) {
                val callback = videoView.callback
                if (callback != null && !callback.isError) {
                    videoView.videoCover.visibility = View.VISIBLE
                }
            }
            val item = videoHolder.item ?: return
            // A source still buffering gets its view focused again so playback can continue.
            if (item.isBuffering()) {
                videoView.setFocused(true, false)
            }
        }
    }

    /**
     * Mirrors onViewDetachedFromWindow's attach steps: texture and view links are dropped before
     * the listener and callback are cleared.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder.itemViewType == TYPE_VIDEO_AUTO_PLAY) {
            val videoHolder = holder as VideoViewHolder
            val videoView: VideoPlayerView = (videoHolder.itemView as VideoListContainerView).videoView

            videoView.callback?.let { callback ->
                  callback.removeTextureView(videoView.videoView)
                   callback.onResume()
            }

            videoHolder.item?.releaseView(videoView)

            // UI is hidden only while the adapter is still attached to a RecyclerView.
            if (recyclerView != null) {
                videoView.setUIVisibility(false)
            }

            (getItem(videoHolder.adapterPosition) as? DiscoverAutoPlayItem)?.getController()?.removeListener(videoView)
            videoView.setViewCallback(null)
            videoView.setFocused(false, false)
        }
    }
}
