package com.vk.newsfeed.posting.viewpresenter.attachments

import android.view.View

/**
 * An attachment row that a post being written can drop: its remove button and the listener that
 * takes the attachment out.
 */
interface RemovableAttachment {
    fun setRemoveListener(l: View.OnClickListener)

    fun setRemovable(removable: Boolean)
}
