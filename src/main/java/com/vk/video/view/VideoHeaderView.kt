/*
 * Shows a video's owner row: name, formatted date, avatar, an optional verified badge and a
 * subscribe button whose icon reflects subscription state. The init block inflates the layout and
 * tags the clickable views. bind fills the views from a VideoFile, and setButtonsOnClickListener
 * routes all four clickable views to one listener, which can tell them apart by tag.
 */
package com.vk.video.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.vk.common.utils.VerifyInfoHelper
import com.vk.core.util.Screen
import com.vk.dto.common.VideoFile
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R
import com.renrero.next.TimeUtils

class VideoHeaderView private constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : RelativeLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    private val photo: VKImageView
    private val profile: View
    private val title: TextView
    private val subtitle: TextView
    private val verified: View
    private val subscribe: ImageView
    private val more: View

    init {
        LayoutInflater.from(context).inflate(R.layout.video_header_view, this, true)
        photo = findViewById(R.id.user_photo)
        profile = findViewById(R.id.profile)
        title = findViewById(R.id.title)
        subtitle = findViewById(R.id.subtitle)
        verified = findViewById(R.id.verified)
        subscribe = findViewById(R.id.subscribe)
        more = findViewById(R.id.more)
        // Each clickable view is tagged with an id so one shared listener can tell which was
        // tapped; photo and profile carry the same tag, so both count as the same target.
        subscribe.setTag(R.id.subscribe)
        photo.setTag(R.id.profile)
        profile.setTag(R.id.profile)
        more.setTag(R.id.more)
        // Full width with a fixed height of 56 dp.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(56))
    }

    fun bind(video: VideoFile) {
        title.text = video.ownerName
        subtitle.text = TimeUtils.formatDate(video.date)
        photo.load(video.ownerPhoto)
        // The badge shows only for verified owners. Its icon uses the normal or white color theme
        // depending on usesNormalTheme, and for other owners the view is GONE so it takes no
        // space.
        if (video.verifyInfo.isVerified) {
            val drawable = if (video.verifyInfo.usesNormalTheme()) {
                VerifyInfoHelper.getVerifyIcon(
                    video.verifyInfo,
                    context,
                    VerifyInfoHelper.ColorTheme.normal
                )
            } else {
                VerifyInfoHelper.getVerifyIcon(
                    video.verifyInfo,
                    context,
                    VerifyInfoHelper.ColorTheme.white
                )
            }
            verified.background = drawable
            verified.visibility = View.VISIBLE
        } else {
            verified.visibility = View.GONE
        }
        // The icon tracks the current subscription state, while the button itself appears only
        // when canSubscribe is true.
        subscribe.setImageResource(if (video.subscribed) R.drawable.ic_user_added_24 else R.drawable.ic_user_add_24)
        subscribe.visibility = if (video.canSubscribe) View.VISIBLE else View.GONE
    }

    fun setButtonsOnClickListener(listener: OnClickListener) {
        photo.setOnClickListener(listener)
        subscribe.setOnClickListener(listener)
        profile.setOnClickListener(listener)
        more.setOnClickListener(listener)
    }
}
