/*
 * Turns one message into list entries. Each entry carries the message, a type code and the id that
 * ScopeBuilderImpl gives the message, so all rows of one message share that id. A text or service
 * row comes first when the formatted text is not empty or there are no attaches. A message with
 * text and two photos gives three entries. One with neither text nor attaches still gets an empty
 * text row.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser

/**
 * Splits a message into its rows: its text (or a chat event's line), then one row per attach (a sticker's and a voice message's their own kinds)
 */
class MsgContentBuilder(private val scopeBuilder: ScopeBuilderImpl, private val textFormatter: MsgTextFormatterImpl) {

    fun addEntries(msg: Msg, result: MutableList<MsgEntry>) {
        val text = textFormatter.format(msg)
        // Only MsgFromUser carries attaches here; any other message gets none.
        val attaches = (msg as? MsgFromUser)?.attachList ?: emptyList()
        if (text.isNotEmpty() || attaches.isEmpty()) {
            // Messages that are not MsgFromUser become TYPE_SERVICE rows, which ViewHolderFactory
            // also draws with MsgPartItem.
            result += entry(msg, if (msg is MsgFromUser) TYPE_TEXT else TYPE_SERVICE, text)
        }
        for (attach in attaches) {
            val type = if (attach is AttachSticker) TYPE_STICKER else if (attach is AttachAudioMsg) TYPE_AUDIO_MSG else TYPE_ATTACH
            // Each attach row shows the attach's summary as its text, and keeps the attach for
            // binding.
            result += entry(msg, type, attach.summary).also { it.attach = attach }
        }
    }

    private fun entry(msg: Msg, type: Int, text: CharSequence) = MsgEntry().also {
        it.type = type
        it.id = scopeBuilder.getScope(msg)
        it.msg = msg
        it.text = text
    }

    companion object {
        /**
         * These codes lie above 1 to 3, the separator types that ViewHolderFactory tests before
         * them.
         */
        const val TYPE_TEXT = 50
        const val TYPE_ATTACH = 51
        const val TYPE_SERVICE = 52
        const val TYPE_STICKER = 53
        const val TYPE_AUDIO_MSG = 54
    }
}
