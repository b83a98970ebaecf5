/*
 * Keeps one picture's sizes in its own list and serializes them as a list of Image, which the
 * private constructor reads back.
 */
package com.vk.im.engine.models

import com.vk.core.serialize.Serializer

/**
 * The sizes of one picture
 */
class ImageList(images: List<Image> = emptyList()) : Serializer.StreamParcelableAdapter() {

    /**
     * The input is copied into a new ArrayList, so later changes to the caller's list do not reach
     * here.
     */
    val images: List<Image> = ArrayList(images)

    constructor(image: Image) : this(listOf(image))

    constructor(list: ImageList) : this(list.images)

    private constructor(s: Serializer) : this(s.readArrayList(Image.CREATOR)!!)

    fun copy() = ImageList(this)

    val isEmpty: Boolean get() = images.isEmpty()

    val isNotEmpty: Boolean get() = images.isNotEmpty()

    fun size() = images.size

    /**
     * The image whose size is nearest to the given one, or null when the list is empty
     */
    fun findClosest(width: Int, height: Int): Image? {
        // Distance is the sum of the width and height gaps. For a 100x100 request, 90x120 scores
        // 30 and 200x200 scores 200, so 90x120 wins. On a tie, the first one listed wins.
        return images.minByOrNull { Math.abs(it.width - width) + Math.abs(it.height - height) }
    }

    override fun serializeTo(s: Serializer) {
        s.writeList(images)
    }

    override fun equals(other: Any?) = other is ImageList && images == other.images

    override fun hashCode() = images.hashCode()

    override fun toString() = "ImageList($images)"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<ImageList> {
            override fun createFromSerializer(s: Serializer) = ImageList(s)
            override fun newArray(size: Int) = arrayOfNulls<ImageList>(size)
        }
    }
}
