/*
 * Data-class event naming an edited message by its dialog id and message id.
 */
package com.vk.im.engine.events

data class OnMsgEditEvent(
    override val changerTag: Any?,
    val dialogId: Int,
    val msgId: Int
) : EngineEvent(changerTag)
