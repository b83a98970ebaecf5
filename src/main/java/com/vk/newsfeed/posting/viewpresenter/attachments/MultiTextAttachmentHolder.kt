package com.vk.newsfeed.posting.viewpresenter.attachments

import android.content.Context
import com.vk.core.util.Screen

/**
 * A grid cell with three lines over its picture: a title and a count for a wide cell, or only a
 * short subtitle for a narrow one (the feed's album cell makes the same choice at 140dp).
 */
open class MultiTextAttachmentHolder(context: Context, container: AttachmentsContainer, type: Int) :
        TextAttachmentHolder(context, type, container) {

    protected val titleView = createTextView(context)
    protected val countView = createTextView(context)
    protected val subtitleView = createTextView(context)

    /** How wide the cell is laid out, in pixels. */
    protected val itemCount: Int
        get() = itemView.width

    init {
        getInfoContainer().addView(titleView)
        getInfoContainer().addView(countView)
        getInfoContainer().addView(subtitleView)
    }

    /** The width from which the cell has room for the title and the count. */
    protected open fun threshold(): Int = Screen.dp(140)
}
