/*
 * Holds a url, a view count and a favourite flag and writes them to a Serializer in that order.
 * CREATOR reads them back in the same order, so the two lists must change together.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer

class AMP(
    val url: String = "",
    val viewCount: Int = 0,
    val isFavorite: Boolean = false
) : Serializer.StreamParcelableAdapter() {

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AMP> {
            override fun createFromSerializer(serializer: Serializer): AMP =
                AMP(
                    serializer.readString()!!,
                    serializer.readInt(),
                    serializer.readBoolean()
                )

            override fun newArray(size: Int): Array<AMP?> = arrayOfNulls(size)
        }
    }

    override fun serializeTo(serializer: Serializer) {
        serializer.writeString(url)
        serializer.writeInt(viewCount)
        serializer.writeBoolean(isFavorite)
    }

    override fun equals(other: Any?): Boolean {
        if (other is AMP) {
            return url == other.url && viewCount == other.viewCount && isFavorite == other.isFavorite
        }
        return false
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + viewCount
        // The flag adds 1 or 0, so two AMPs that differ only in isFavorite hash differently.
        result = 31 * result + if (isFavorite) 1 else 0
        return result
    }

    override fun toString(): String {
        return "AMP(url=$url, viewCount=$viewCount, isFavorite=$isFavorite)"
    }

}
