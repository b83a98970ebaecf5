/*
 * Stacks a header, a video player and a bottom panel vertically, with a translucent cover view
 * spanning all three. The init block hands the header, footer and cover to the player so the
 * player can bind and dim them. bind attaches playback to the player and passes the list position.
 * onMeasure sizes the player from the video's aspect ratio, and onLayout places the children top
 * to bottom itself rather than using FrameLayout's stacking.
 */
package com.vk.video.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.vk.media.player.video.VideoResizer
import com.vk.video.VideoFileController
import com.renrero.next.R
import com.renrero.next.media.VideoPlaybackController

class VideoItemView private constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    /**
     * Controller from the latest bind; null until bind is first called.
     */
    var item: VideoPlaybackController? = null

    private val videoView: VideoPlayerView = VideoPlayerView(context)
    private val headerView: VideoHeaderView = VideoHeaderView(context)
    private val footerView: VideoBottomPanelView = VideoBottomPanelView(context)
    private val coverView: View = View(context)

    fun getVideoView() = videoView

    fun getHeaderView() = headerView

    fun getFooterView() = footerView

    init {
        // Clicks on the cover go to the player's button listener. Its starting 0.75 alpha matches
        // the unfocused value that VideoPlayerView.setFocused uses.
        coverView.setOnClickListener(videoView.buttonsListener)
        coverView.setBackgroundColor(ContextCompat.getColor(context, R.color.video_feed_background))
        coverView.alpha = 0.75f
        addView(headerView)
        addView(videoView)
        addView(footerView)
        // The cover is added last, so it draws above the other three children.
        addView(coverView)
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        videoView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        videoView.videoView.setContentScaleType(VideoResizer.VideoFitType.CROP)
        videoView.videoCover.setContentScaleType(VideoResizer.VideoFitType.CROP)
        videoView.headerView = headerView
        videoView.footerPanel = footerView
        videoView.coverView = coverView
        clipChildren = false
        clipToPadding = false
    }

    /**
     * Binding the player's video also rebinds the header and footer, since bindWithPosition runs
     * the player's onVideoChanged, which holds references to them.
     */
    fun bind(item: VideoPlaybackController, controller: VideoFileController, position: Int) {
        this.item = item
        item.mediaInfo?.let {
            it.attachVideoView(videoView.videoView)
        }
        val videoFile = item.video
        videoView.bindWithPosition(videoFile, position)
        videoView.setVideoFileController(controller)
        coverView.setTag(position)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var bottom = bottom
        val headerHeight = headerView.measuredHeight
        val playerHeight = videoView.measuredHeight
        val footerHeight = footerView.measuredHeight
        headerView.layout(0, 0, right - left, headerHeight)
        bottom = headerHeight + playerHeight
        videoView.layout(0, headerHeight, right - left, bottom)
        bottom += footerHeight
        footerView.layout(0, headerHeight + playerHeight, right - left, bottom)
        // A GONE cover is not laid out; otherwise it spans from the header's top to the footer's
        // bottom.
        if (coverView.visibility != View.GONE) {
            coverView.layout(0, 0, right - left, bottom)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        MeasureSpec.getSize(heightMeasureSpec)
        // Falls back to 16:9 while the video size is unknown
        val videoHeight = if (videoView.videoHeight == 0) (0.5625f * width).toInt() else videoView.videoHeight
        val videoWidth = if (videoView.videoWidth == 0) width else videoView.videoWidth
        // Example: at width 1080, a 1280x720 video gives 720/1280*1080 = 607 px, and the 16:9
        // fallback gives 607 as well.
        var measuredHeight = (videoHeight.toFloat() / videoWidth * width).toInt()
        // Portrait videos are limited to a square
        if (videoWidth < videoHeight && measuredHeight > 1.0f * width) {
            // A 720x1280 portrait video at width 1080 would need 1920 px, so it is cut to 1080.
            measuredHeight = (1.0f * width).toInt()
        }
        videoView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY))
        // Header and footer measure at their natural height, and the total height is their sum
        // plus the player's.
        headerView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        footerView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(videoView.measuredHeight + headerView.measuredHeight + footerView.measuredHeight, MeasureSpec.EXACTLY))
    }
}
