package com.vk.im.engine.events

import com.vk.im.engine.utils.collection.IntCollection

/**
 * New messages came to a dialog: their local ids, and the ids of those to notify of (flags)
 */
class PeerListAction(changerTag: Any?, val dialogId: Int, val peerIds: IntCollection, val flags: IntCollection) : EngineEvent(changerTag) {
    override fun toString() = "PeerListAction(dialogId=$dialogId, peerIds=$peerIds, flags=$flags)"
}
