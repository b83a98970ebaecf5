/*
 * Holds a sticker's id, picture sizes and url, serialized as id, ImageList and url in the order
 * the private constructor reads them.
 */
package com.vk.im.engine.models

import com.vk.core.serialize.Serializer

/**
 * A sticker: its id and its pictures
 */
data class Sticker(
    val id: Int = 0,
    val images: ImageList = ImageList(),
    val url: String = ""
) : Serializer.StreamParcelableAdapter() {

    private constructor(s: Serializer) : this(
        s.readInt(),
        s.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!,
        s.readString()!!
    )

    /**
     * Gives the copy its own ImageList, so its images list is a different object from this
     * sticker's.
     */
    fun copy(): Sticker = Sticker(id, ImageList(images), url)

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeStreamParcelable(images)
        s.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Sticker> {
            override fun createFromSerializer(s: Serializer) = Sticker(s)
            override fun newArray(size: Int) = arrayOfNulls<Sticker>(size)
        }
    }
}
