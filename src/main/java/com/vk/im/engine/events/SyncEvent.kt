package com.vk.im.engine.events

/**
 * The engine's data is being replaced (new config, cleared cache): listeners reload what they show
 */
class SyncEvent : EngineEvent(null) {
    override fun toString() = "SyncEvent()"
}
