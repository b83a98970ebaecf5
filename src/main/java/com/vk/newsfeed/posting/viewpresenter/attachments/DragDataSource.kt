package com.vk.newsfeed.posting.viewpresenter.attachments

import com.vk.dto.common.Attachment

/**
 * The attachment list that the drag listener reorders: the media shown in the grid come first, the
 * other attachments' rows follow in list order.
 */
interface DragDataSource {
    fun getMediaCount(): Int

    fun getAll(): MutableList<Attachment>

    fun moveAttachment(fromPosition: Int, toPosition: Int)
}
