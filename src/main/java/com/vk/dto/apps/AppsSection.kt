/*
 * A titled group of applications with a total count, streamable through Serializer. hasMore tells
 * whether fewer items are loaded than count. equals and hashCode use only id, title and hasMore,
 * so two sections with different item lists still compare equal.
 */
package com.vk.dto.apps

import com.vk.core.serialize.Serializer
import com.renrero.next.data.ApiApplication

data class AppsSection(
        val id: String,
        val items: List<ApiApplication>,
        val title: String,
        val count: Int
) : Serializer.StreamParcelableAdapter() {

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AppsSection> = object : Serializer.Creator<AppsSection> {
            override fun createFromSerializer(serializer: Serializer): AppsSection {
                // Reads in serializeTo's order; a null id, list or title throws here through the
                // non-null assertions.
                return AppsSection(serializer.readString()!!, serializer.readArrayList(ApiApplication.CREATOR)!!, serializer.readString()!!, serializer.readInt())
            }

            override fun newArray(i: Int): Array<AppsSection?> {
                return arrayOfNulls(i)
            }
        }
    }

    override fun serializeTo(serializer: Serializer) {
        serializer.writeString(id)
        serializer.writeList(items)
        serializer.writeString(title)
        serializer.writeInt(count)
    }

    fun hasMore(): Boolean {
        // For example, 5 loaded items with count 12 gives true.
        return items.size < count
    }

    /**
     * Items and count take part only through hasMore, so loading another page that keeps hasMore
     * unchanged does not change equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AppsSection

        if (id != other.id) return false
        if (title != other.title) return false
        return hasMore() == other.hasMore()
    }

    /**
     * Hashes the same three values equals compares, so equal sections get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + hasMore().hashCode()
        return result
    }
}
