package com.vk.im.engine.events

import com.vk.im.engine.utils.collection.IntCollection

/**
 * Messages of a dialog were deleted: their local ids
 */
class PeerRemoveAction(changerTag: Any?, val dialogId: Int, val msgIds: IntCollection) : EngineEvent(changerTag) {
    override fun toString() = "PeerRemoveAction(dialogId=$dialogId, msgIds=$msgIds)"
}
