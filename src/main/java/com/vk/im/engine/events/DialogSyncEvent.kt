package com.vk.im.engine.events

import com.vk.im.engine.models.SyncState

/**
 * The state of the engine's link to the server changed
 */
class DialogSyncEvent(@JvmField val syncState: SyncState) : EngineEvent(null) {
    override fun toString() = "DialogSyncEvent($syncState)"
}
