package com.vk.im.engine.events

import com.vk.im.engine.models.typing.MemberComposing

/**
 * A member stopped composing in a dialog
 */
class TypingStoppedEvent(changerTag: Any?, val dialogId: Int, val composing: MemberComposing) : EngineEvent(changerTag) {
    override fun toString() = "TypingStoppedEvent(dialogId=$dialogId, composing=${composing.member})"
}
