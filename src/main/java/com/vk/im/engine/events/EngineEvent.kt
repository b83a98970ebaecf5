package com.vk.im.engine.events

/**
 * Event of the IM engine, dispatched to the engine's listeners through its event bus.
 * The sender is set by the bus when the event is dispatched.
 */
abstract class EngineEvent(open val changerTag: Any?) {
    var sender: Any? = null
}
