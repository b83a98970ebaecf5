/*
 * Holds one picture size and serializes width, height and url in the order the private constructor
 * reads them back.
 */
package com.vk.im.engine.models

import com.vk.core.serialize.Serializer

/**
 * One size of a picture: its width and height in pixels and where it is
 */
data class Image(val width: Int = 0, val height: Int = 0, val url: String = "") : Serializer.StreamParcelableAdapter() {

    constructor(url: String) : this(0, 0, url)

    constructor(image: Image) : this(image.width, image.height, image.url)

    /**
     * A null url read from the stream becomes empty, so isEmpty is then true.
     */
    private constructor(s: Serializer) : this(s.readInt(), s.readInt(), s.readString() ?: "")

    val isEmpty: Boolean get() = url.isEmpty()

    override fun serializeTo(s: Serializer) {
        s.writeInt(width)
        s.writeInt(height)
        s.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Image> {
            override fun createFromSerializer(s: Serializer) = Image(s)
            override fun newArray(size: Int) = arrayOfNulls<Image>(size)
        }
    }
}
