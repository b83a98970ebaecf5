/*
 * Builds a log string with a message list's full size and a short line for each of its first
 * messages.
 */
package com.vk.im.engine.utils

import com.vk.im.engine.models.messages.Msg

/**
 * Форматирует размер и краткое содержимое списка [Msg]
 */
fun formatMessages(list: Collection<Msg>): String {
    // With more than 20 messages, only 20 entries are joined, followed by "...". The size field
    // still shows the full count, for example size=25.
    val content = list.asSequence().joinToString(separator = ";", limit = 20) {
        "vkId=${it.vkId},sync=${it.syncState},phase=${it.phaseId}"
    }
    return "(size=${list.size},content=$content)"
}
