/*
 * Flattens the text of attaches into one lowercase string with no separators, depth-first through
 * forwarded messages. One lazily created StringBuilder is reused across calls.
 */
package com.vk.im.engine.utils

import com.vk.core.util.LazyFactory
import com.vk.im.engine.models.messages.MessageAttaches

object MessageTextExtractor {
    private val strBuilder = LazyFactory.create { StringBuilder() }

    private fun appendLowerCaseText(strBuilder: StringBuilder, attaches: Collection<MessageAttaches>) {
        for (attach in attaches) {
            // An attach's own text comes before its forwarded messages' text, so "Hi" forwarding
            // "There" yields "hithere".
            strBuilder.append(attach.text.lowercase())
            appendLowerCaseText(strBuilder, attach.getForwardMsgs())
        }
    }

    fun extractText(input: Collection<MessageAttaches>): String {
        // The shared builder is cleared first so text from the previous call is not included.
        strBuilder.get().setLength(0)
        appendLowerCaseText(strBuilder.get(), input)
        return strBuilder.get().toString()
    }
}
