package com.vk.video.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.dto.common.VideoFile
import com.renrero.next.R

/**
 * Row of a video's actions below its player: like and share with their counts, and adding the
 * video to the viewer's own (shown only where it may be added).
 */
class VideoBottomPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val like: TextView
    private val share: TextView
    private val add: ImageView

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.video_bottom_panel, this, true)
        like = findViewById(R.id.like)
        share = findViewById(R.id.share)
        add = findViewById(R.id.add)
        // One shared listener tells the buttons apart by these tags, as in VideoHeaderView.
        like.setTag(R.id.like)
        share.setTag(R.id.share)
        add.setTag(R.id.add)
    }

    fun bind(video: VideoFile) {
        like.text = if (video.likes > 0) video.likes.toString() else ""
        like.isActivated = video.liked
        share.text = if (video.reposts > 0) video.reposts.toString() else ""
        add.setImageResource(if (video.added) R.drawable.ic_done_24 else R.drawable.ic_add_24)
        add.visibility = if (video.canAdd) View.VISIBLE else View.GONE
    }

    fun setButtonsOnClickListener(listener: OnClickListener) {
        like.setOnClickListener(listener)
        share.setOnClickListener(listener)
        add.setOnClickListener(listener)
    }

    /** A panel under a feed item keeps 8dp from the player above it. */
    fun setMarginTop(margin: Boolean) {
        val params = layoutParams as? ViewGroup.MarginLayoutParams
                ?: ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.topMargin = if (margin) Screen.dp(8) else 0
        layoutParams = params
    }
}
