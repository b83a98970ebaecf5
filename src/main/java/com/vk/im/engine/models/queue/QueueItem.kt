package com.vk.im.engine.models.queue

/**
 * The access key of an event queue and the position (ts) read up to
 */
data class QueueItem(val key: String, val ts: Long)
