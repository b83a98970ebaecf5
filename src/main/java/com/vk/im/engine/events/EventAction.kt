package com.vk.im.engine.events

/**
 * An event of the engine given by its code
 */
class EventAction(changerTag: Any?, val event: Int) : EngineEvent(changerTag)
