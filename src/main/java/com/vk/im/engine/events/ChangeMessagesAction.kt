package com.vk.im.engine.events

import android.util.SparseArray
import com.vk.im.engine.utils.collection.IntCollection

/**
 * Messages of dialogs changed (their local ids by dialog id), or a dialog's unread counter moved by delta
 */
class ChangeMessagesAction(
        changerTag: Any?,
        val msgIds: SparseArray<IntCollection>,
        val dialogId: Int = 0,
        val delta: Int = 0
) : EngineEvent(changerTag) {
    constructor(changerTag: Any?, dialogId: Int, delta: Int) : this(changerTag, SparseArray(), dialogId, delta)

    override fun toString() = "ChangeMessagesAction(msgIds=$msgIds, dialogId=$dialogId, delta=$delta)"
}
