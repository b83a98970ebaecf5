package com.vk.im.engine.events

/**
 * An attach's upload has got so far
 */
class AttachUploadProgressEvent(val attachLocalId: Int, val done: Int, val total: Int) : EngineEvent(null)
