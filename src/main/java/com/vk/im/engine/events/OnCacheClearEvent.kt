package com.vk.im.engine.events

/**
 * The engine's stored data was cleared
 */
class OnCacheClearEvent(changerTag: Any? = null) : EngineEvent(changerTag)
