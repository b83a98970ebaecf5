package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.renrero.next.attachments.PhotoAttachment
import com.renrero.next.attachments.VideoAttachment

/**
 * An ad in the feed. No ad service answers here, so the feed gets none; its type is a number that
 * no other entry takes.
 */
class ShitAttachment : NewsEntry() {
    override val newsType: Int
        get() = 13

    /** The ad's cards, or else its picture or video: none without an ad service. */
    val cards: List<Card>? = null
    val photo: PhotoAttachment? = null
    val video: VideoAttachment? = null

    /** One card of an ad's carousel. */
    class Card

    override fun writeTo(s: Serializer) {
    }
}
