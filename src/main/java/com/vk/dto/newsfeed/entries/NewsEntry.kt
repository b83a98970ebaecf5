package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.vk.dto.newsfeed.NewsfeedEntryInfo

/**
 * One item of a news feed. newsType tells its kind (posts, photos, videos, ads, blocks ...); each
 * kind writes its own fields, and is read back through its class's CREATOR.
 */
abstract class NewsEntry : Serializer.StreamParcelableAdapter() {
    abstract val newsType: Int

    /**
     * Whether the entry is kept in the feed's cache for offline reading.
     */
    var keepOffline = true

    /**
     * Whether the user hid the entry from the feed.
     */
    var isHidden = false

    /** The entry's address on the site ("wall-5_42"), where it has one. */
    val linkPath: String?
        get() = (this as? NewsfeedEntryInfo)?.prefixedId

    open val id: String?
        get() = null

    abstract fun writeTo(s: Serializer)

    override fun serializeTo(s: Serializer) = writeTo(s)
}
