/*
 * An event naming messages changed within dialogs, keyed by dialog id; the short constructor
 * builds the one-entry map for a single message in one dialog.
 */
package com.vk.im.engine.events

import android.util.SparseArray
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.IntCollectionUtils

/**
 * Messages changed in place (their local ids by dialog id)
 */
class ChangedAction(changerTag: Any?, val msgIds: SparseArray<IntCollection>) : EngineEvent(changerTag) {
    constructor(changerTag: Any?, dialogId: Int, msgId: Int)
            : this(changerTag, SparseArray<IntCollection>().apply { put(dialogId, IntCollectionUtils.single(msgId)) })

    override fun toString() = "ChangedAction(msgIds=$msgIds)"
}
