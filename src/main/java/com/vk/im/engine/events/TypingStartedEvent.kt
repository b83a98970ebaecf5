package com.vk.im.engine.events

import com.vk.im.engine.models.typing.MemberComposing

/**
 * A member started composing in a dialog
 */
class TypingStartedEvent(changerTag: Any?, val dialogId: Int, val composing: MemberComposing) : EngineEvent(changerTag) {
    override fun toString() = "TypingStartedEvent(dialogId=$dialogId, composing=${composing.member})"
}
