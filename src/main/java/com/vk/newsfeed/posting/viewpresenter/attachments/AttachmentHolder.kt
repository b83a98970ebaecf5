/*
 * Builds one horizontal row in code for an attachment: a 40dp icon, two single-line texts that
 * take the leftover width, and a 44dp remove button. Both taps go to the AttachmentsContainer with
 * the attachment that bind last stored. That attachment is read at tap time, so a tap before any
 * bind passes null. The setters only change what the three views show.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import android.support.annotation.DrawableRes
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.dto.common.Attachment
import com.renrero.next.R

/**
 * A row of the post's attachments outside the media grid: an icon, a title, a line of info and a
 * remove button. A tap on the row opens the attachment, the button drops it.
 */
open class AttachmentHolder(group: ViewGroup, val type: Int, private val container: AttachmentsContainer) {
    /**
     * Public because AttachmentViewFactory returns it as the row's view and sets its long-click
     * listener on it.
     */
    val itemView = LinearLayout(group.context)
    private val iconView = ImageView(group.context)
    private val titleView = TextView(group.context)
    private val infoView = TextView(group.context)
    private var attachment: Attachment? = null

    init {
        val context = group.context
        itemView.orientation = LinearLayout.HORIZONTAL
        itemView.gravity = Gravity.CENTER_VERTICAL
        val pad = Screen.dp(12)
        itemView.setPadding(pad, Screen.dp(6), 0, Screen.dp(6))
        itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        itemView.addView(iconView, LinearLayout.LayoutParams(Screen.dp(40), Screen.dp(40)))
        val texts = LinearLayout(context)
        texts.orientation = LinearLayout.VERTICAL
        titleView.setSingleLine()
        infoView.setSingleLine()
        texts.addView(titleView)
        texts.addView(infoView)
        // Width 0 with weight 1 gives the texts whatever the icon and the button leave, so a long
        // title is cut on its single line instead of pushing the button off the row.
        itemView.addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { leftMargin = pad })
        val removeButton = ImageView(context)
        removeButton.setImageResource(R.drawable.ic_cancel_20)
        removeButton.scaleType = ImageView.ScaleType.CENTER
        removeButton.contentDescription = context.getString(R.string.delete)
        // The listener reads the field when tapped, so it follows later binds without being set
        // again.
        removeButton.setOnClickListener { container.onAttachmentRemoveRequested(attachment) }
        itemView.addView(removeButton, LinearLayout.LayoutParams(Screen.dp(44), Screen.dp(44)))
        // For rows made by AttachmentViewFactory, Row.bind replaces this listener through
        // setErrorVisible.
        itemView.setOnClickListener { container.onAttachmentClick(attachment) }
    }

    /** The editor finds a row by its tag, the attachment it shows. */
    open fun bind(attachment: Attachment?) {
        this.attachment = attachment
        itemView.tag = attachment
    }

    fun setIconRes(@DrawableRes iconRes: Int) = iconView.setImageResource(iconRes)

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setInfo(info: String?) {
        infoView.text = info
    }
}
