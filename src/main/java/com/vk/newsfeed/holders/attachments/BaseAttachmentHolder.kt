package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup

/**
 * An attachment row that takes taps on its whole view; a tap does nothing unless a subclass
 * overrides onClick.
 */
abstract class BaseAttachmentHolder(layout: Int, parent: ViewGroup) : AttachmentHolder(layout, parent), View.OnClickListener {

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View) {}
}
