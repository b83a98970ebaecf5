package com.vk.im.engine.events

/**
 * A dialog's screen was closed; pairs with the [DialogOpenEvent] of the same dialog
 */
class DialogCloseEvent(val dialogId: Int, val entryPoint: String) : EngineEvent(null)
