package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.internal.bg_tasks.tasks.messages.send.MsgSendBgTask
import com.vk.im.engine.internal.bg_tasks.tasks.messages.send.MsgSendUncheckedBgTask
import com.vk.im.engine.models.attaches.Attach

/**
 * Reposts items to a dialog: a message with the text and the attaches given, sent by the background task
 * queue. The source says where the repost was made.
 */
class RepostCommand private constructor(
        private val peerId: Int,
        private val attaches: List<Attach>,
        private val text: String,
        val source: String
) : Command<Unit>() {

    override fun execute(env: ImEngine2) {
        env.bgTaskManager.submit(callback, MsgSendUncheckedBgTask(peerId, text, MsgSendBgTask.attachment(attaches)))
    }

    class Builder {
        private var peerId = 0
        private var attaches: List<Attach> = emptyList()
        private var text: String? = null
        private var source: String? = null

        fun setPeerId(peerId: Int) = apply { this.peerId = peerId }

        fun setAttaches(attaches: List<Attach>) = apply { this.attaches = attaches }

        fun setText(text: String?) = apply { this.text = text }

        fun setSource(source: String?) = apply { this.source = source }

        fun build() = RepostCommand(peerId, attaches, text.orEmpty(), source ?: "unknown")
    }
}
