package com.vk.im.engine.events

/**
 * The stickers changed
 */
class NotifyAction(changerTag: Any?) : EngineEvent(changerTag)
