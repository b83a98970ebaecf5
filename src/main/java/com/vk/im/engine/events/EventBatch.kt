package com.vk.im.engine.events

/**
 * Several events told at once
 */
class EventBatch(changerTag: Any?, val items: List<EngineEvent>) : EngineEvent(changerTag)
