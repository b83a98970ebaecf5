/*
 * Describes a podcast episode as a data class that round-trips through a Serializer stream.
 * serializeTo writes id, ownerId, artist, title and image, and CREATOR reads them back in that
 * same order.
 */
package com.vk.im.engine.models.content

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image

data class PodcastEpisode(
        val id: Int,
        val ownerId: Int,
        val artist: String,
        val title: String?,
        val image: Image?
) : Serializer.StreamParcelableAdapter() {
    
    override fun serializeTo(s: Serializer) = with(s) {
        writeInt(id)
        writeInt(ownerId)
        writeString(artist)
        writeString(title)
        writeParcelable(image)
    }
    
    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<PodcastEpisode> {
            override fun createFromSerializer(s: Serializer): PodcastEpisode {
                // artist is asserted non-null on read, while title and image may come back null,
                // matching their nullable declared types.
                return PodcastEpisode(
                        id = s.readInt(),
                        ownerId = s.readInt(),
                        artist = s.readString()!!,
                        title = s.readString(),
                        image = s.readParcelable<Image>(Image::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<PodcastEpisode?> {
                return arrayOfNulls(size)
            }
        }
    }
}
