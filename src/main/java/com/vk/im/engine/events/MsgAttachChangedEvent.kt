package com.vk.im.engine.events

import com.vk.im.engine.models.attaches.Attach

/**
 * An attach of a message being sent has changed (uploaded or failed)
 */
class MsgAttachChangedEvent(val msgId: Any, val attach: Attach) : EngineEvent(null)
