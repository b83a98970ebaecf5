package com.vk.dto.newsfeed

import com.vk.core.serialize.Serializer
import com.vk.dto.newsfeed.entries.NewsEntry

/**
 * A feed page kept in the cache: its entries, where the next page starts, which list and whether
 * it was the top feed, and when it was saved (ms).
 */
class NewsfeedData(val nextFrom: String?, val newsfeedItems: List<NewsEntry>, val listId: Int, val isTopNews: Boolean,
                   val time: Long = System.currentTimeMillis()) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeString(nextFrom)
        s.writeStreamParcelableList(newsfeedItems)
        s.writeInt(listId)
        s.writeBoolean(isTopNews)
        s.writeLong(time)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<NewsfeedData> {
            override fun createFromSerializer(s: Serializer) = NewsfeedData(s.readString(),
                    s.readArrayList<NewsEntry>(NewsEntry::class.java.classLoader), s.readInt(), s.readBoolean(), s.readLong())

            override fun newArray(size: Int): Array<NewsfeedData?> = arrayOfNulls(size)
        }
    }
}
