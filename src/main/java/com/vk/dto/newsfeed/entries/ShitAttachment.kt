package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer

/**
 * An ad in the feed. No ad service answers here, so the feed gets none; its type is a number that
 * no other entry takes.
 */
class ShitAttachment : NewsEntry() {
    override val newsType: Int
        get() = 13

    override fun writeTo(s: Serializer) {
    }
}
