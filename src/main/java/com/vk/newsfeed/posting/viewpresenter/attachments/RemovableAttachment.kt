package com.vk.newsfeed.posting.viewpresenter.attachments

import android.view.View

/**
 * An attachment row that a post being written can drop: its remove button and the listener that
 * takes the attachment out. The rows name these two under either of two pairs of names; a row
 * writes one pair, and the other pair calls it.
 */
interface RemovableAttachment {
    fun setRemoveListener(l: View.OnClickListener): Unit = setRemoveClickListener(l)

    fun setRemovable(removable: Boolean): Unit = setRemoveButtonVisible(removable)

    fun setRemoveClickListener(listener: View.OnClickListener?) {
        if (listener != null) setRemoveListener(listener)
    }

    fun setRemoveButtonVisible(visible: Boolean): Unit = setRemovable(visible)
}
