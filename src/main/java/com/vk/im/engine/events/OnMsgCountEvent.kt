package com.vk.im.engine.events

/**
 * The count of unread messages of a dialog changed
 */
class OnMsgCountEvent(changerTag: Any?, val dialogId: Int, val count: Int) : EngineEvent(changerTag)
