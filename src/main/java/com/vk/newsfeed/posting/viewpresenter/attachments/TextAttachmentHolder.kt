package com.vk.newsfeed.posting.viewpresenter.attachments

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.dto.common.Attachment
import com.vk.dto.common.ImageSize
import com.vk.im.ui.views.FrescoImageView
import com.vk.im.ui.views.ScaleType
import com.vk.im.ui.views.image_zhukov.GridItemHolder
import com.renrero.next.R

/**
 * A cell of the post's media grid: the picture, lines of text over its lower edge (the info
 * container) and a remove button. A tap on the cell opens the attachment, the button drops it.
 */
open class TextAttachmentHolder(context: Context, type: Int, private val container: AttachmentsContainer) :
        GridItemHolder(FrameLayout(context), type) {

    private val imageView = FrescoImageView(context)
    private val infoContainer = LinearLayout(context)
    private var attachment: Attachment? = null

    init {
        val root = itemView as FrameLayout
        root.addView(imageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        infoContainer.orientation = LinearLayout.VERTICAL
        infoContainer.setBackgroundColor(0x66000000)
        val pad = Screen.dp(6)
        infoContainer.setPadding(pad, pad, pad, pad)
        root.addView(infoContainer, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        val removeButton = ImageView(context)
        removeButton.setImageResource(R.drawable.ic_cancel_20)
        removeButton.contentDescription = context.getString(R.string.delete)
        removeButton.setOnClickListener { container.onAttachmentRemoveRequested(attachment) }
        root.addView(removeButton, FrameLayout.LayoutParams(Screen.dp(28), Screen.dp(28), Gravity.TOP or Gravity.END))
        itemView.setOnClickListener { container.onAttachmentClick(attachment) }
    }

    /** The editor finds a row by its tag, the attachment it shows. */
    open fun bind(attachment: Attachment?) {
        this.attachment = attachment
        itemView.tag = attachment
    }

    fun getInfoContainer(): LinearLayout = infoContainer

    /** crop: the picture fills the cell (a photo); else it is shown whole (a preview). */
    fun setImageSize(size: ImageSize, crop: Boolean) {
        setCrop(crop)
        imageView.setLocalImage(size)
    }

    fun setImageSizes(sizes: List<ImageSize>, crop: Boolean) {
        setCrop(crop)
        imageView.setRemoteImage(sizes)
    }

    /** A picture given only by its address. */
    fun setUrl(url: String) {
        imageView.setRemoteImage(url)
    }

    private fun setCrop(crop: Boolean) {
        imageView.scaleType = if (crop) ScaleType.CENTER_CROP else ScaleType.FIT_CENTER
    }

    companion object {
        /** A line of the info container: white, small, one line. */
        @JvmStatic
        fun createTextView(context: Context): TextView = TextView(context).apply {
            setTextColor(Color.WHITE)
            textSize = 13f
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
        }
    }
}
