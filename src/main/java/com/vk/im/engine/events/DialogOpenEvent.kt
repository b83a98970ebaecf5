package com.vk.im.engine.events

/**
 * A dialog's screen was opened, from the entry point given
 */
class DialogOpenEvent(val dialogId: Int, val entryPoint: String) : EngineEvent(null)
