/*
 * Holds the image list and the next-page cursor and serializes them for the cache. serializeTo
 * writes the list and then the string, and the Serializer constructor reads them back in the same
 * order, so the two must stay matched.
 */
package com.vk.music.artists.list

import com.vk.core.serialize.Serializer
import com.vk.music.dto.CustomImage

class MusicCustomImagesModelDataContainer(
    val images: ArrayList<CustomImage> = ArrayList(),
    var cursor: String? = null
) : Serializer.StreamParcelableAdapter() {
    override fun serializeTo(s: Serializer) {
        s.writeList(images)
        s.writeString(cursor)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MusicCustomImagesModelDataContainer> {
            override fun createFromSerializer(s: Serializer) = MusicCustomImagesModelDataContainer(s)

            override fun newArray(size: Int): Array<MusicCustomImagesModelDataContainer?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A null list read back becomes an empty list, so images is never null after restore.
     */
    constructor(s: Serializer) : this(
        images = s.readArrayList(CustomImage::class.java.classLoader) ?: ArrayList(),
        cursor = s.readString()
    )
}
