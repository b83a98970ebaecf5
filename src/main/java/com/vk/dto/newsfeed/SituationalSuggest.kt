package com.vk.dto.newsfeed

import com.vk.core.serialize.Serializer

/**
 * A suggestion the feed offers for the moment (to write a post, or to open a link): its id, its
 * type ("post" or "link") and, for a link, where it leads. It is kept in CacheStorage until used.
 */
class SituationalSuggest(val id: Int, val type: String?, val link: String?) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeString(type)
        s.writeString(link)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<SituationalSuggest> {
            override fun createFromSerializer(s: Serializer) = SituationalSuggest(s.readInt(), s.readString(), s.readString())

            override fun newArray(size: Int): Array<SituationalSuggest?> = arrayOfNulls(size)
        }
    }
}
