package com.vk.im.engine.events

/**
 * An attach's upload has ended, done or not
 */
class AttachUploadDoneEvent(val attachLocalId: Int) : EngineEvent(null)
