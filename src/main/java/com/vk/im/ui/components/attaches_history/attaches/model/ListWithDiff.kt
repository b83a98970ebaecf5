/*
 * Runs DiffUtil from the previous list to the new one when constructed, and destructures into the
 * list and that result.
 */
package com.vk.im.ui.components.attaches_history.attaches.model

import android.support.v7.util.DiffUtil
import com.vk.im.ui.views.adapter.AttachListItem

/**
 * A new list with the changes that lead to it from the previous one
 */
class ListWithDiff(previous: List<AttachListItem>, val list: List<AttachListItem>) {
    val diff: DiffUtil.DiffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun getOldListSize() = previous.size
        override fun getNewListSize() = list.size
        // Same class and attach id mean the same row; a change found by equals then updates it in
        // place.
        override fun areItemsTheSame(oldPos: Int, newPos: Int) =
            previous[oldPos].javaClass == list[newPos].javaClass && previous[oldPos].getAttachId() == list[newPos].getAttachId()
        override fun areContentsTheSame(oldPos: Int, newPos: Int) = previous[oldPos] == list[newPos]
    })

    operator fun component1() = list

    operator fun component2() = diff
}
