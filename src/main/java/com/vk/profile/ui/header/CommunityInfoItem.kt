package com.vk.profile.ui.header

import android.content.Context
import android.support.annotation.DrawableRes
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R

/**
 * The head of a profile page: photo, name, the line under it and the page's buttons
 * (profile_header). Whoever set a listener with setOnAttachViewListener hears when it is attached.
 */
open class CommunityInfoItem(context: Context) : FrameLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.profile_header, this, true)
    }

    val profileName: TextView = findViewById(R.id.profile_name)
    val lastSeen: TextView = findViewById(R.id.profile_last_seen)
    val profilePhoto: VKImageView = findViewById(R.id.profile_photo)
    private val photoIcon: ImageView = findViewById(R.id.profile_photo_icon)
    private var onAttachViewListener: ((CommunityInfoItem) -> Unit)? = null

    fun setOnAttachViewListener(listener: ((CommunityInfoItem) -> Unit)?) {
        onAttachViewListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttachViewListener?.invoke(this)
    }

    fun refreshLayout() {
        requestLayout()
    }

    /** An icon on a plain colour in the photo's place, as service accounts show. */
    fun customAvatar(@DrawableRes iconRes: Int) = CustomAvatar(iconRes)

    inner class CustomAvatar(@DrawableRes private val iconRes: Int) {
        private var color = 0

        fun backgroundColor(color: Int): CustomAvatar {
            this.color = color
            return this
        }

        fun show() {
            photoIcon.setImageResource(iconRes)
            photoIcon.setBackgroundColor(color)
            photoIcon.visibility = View.VISIBLE
        }
    }

    /** A part of the head that stays hidden until shown. */
    class Part(val view: View) {
        fun show() {
            view.visibility = View.VISIBLE
        }
    }
}
