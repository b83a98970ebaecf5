package com.vk.im.ui.components.msg_search

import com.vk.im.engine.events.EngineEvent
import com.vk.im.engine.events.OnMsgSendEvent
import io.reactivex.functions.Predicate

/**
 * Passes the engine's events of a message sent
 */
object MsgSendFilter : Predicate<EngineEvent> {
    override fun test(event: EngineEvent) = event is OnMsgSendEvent
}
