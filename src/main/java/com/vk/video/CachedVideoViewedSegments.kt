/*
 * Holds the viewed ranges of one video, together with its start and end offsets and a key, and
 * moves them through the Serializer stream format. serializeTo writes the fields in a fixed order
 * that CREATOR reads back in the same order, so the two must change together.
 */
package com.vk.video

import com.vk.core.serialize.Serializer
import com.vk.core.utils.Range

class CachedVideoViewedSegments : Serializer.StreamParcelableAdapter {
    val startOffset: Int
    val endOffset: Int
    val videoKey: String
    val segments = ArrayList<Range>()
    /**
     * Nullable; it is written between videoKey and the segment list.
     */
    var currentRange: Range? = null

    constructor(startOffset: Int, endOffset: Int, videoKey: String) {
        this.startOffset = startOffset
        this.endOffset = endOffset
        this.videoKey = videoKey
    }

    /**
     * Used by CREATOR; a null segments argument leaves the list empty instead of failing.
     */
    constructor(startOffset: Int,
                endOffset: Int,
                videoKey: String,
                currentRange: Range?,
                segments: ArrayList<Range>?) {
        this.startOffset = startOffset
        this.endOffset = endOffset
        this.videoKey = videoKey
        this.currentRange = currentRange
        if (segments != null) this.segments.addAll(segments)
    }

    override fun serializeTo(serializer: Serializer) {
        serializer.writeInt(startOffset)
        serializer.writeInt(endOffset)
        serializer.writeString(videoKey)
        serializer.writeStreamParcelable(currentRange)
        serializer.writeList(segments)
    }

    /**
     * Replaces the contents rather than the object, because segments is a val and keeps one list
     * instance.
     */
    fun setSegments(segments: List<Range>) {
        this.segments.clear()
        this.segments.addAll(segments)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<CachedVideoViewedSegments> {
            // Reads in the order serializeTo writes: start and end offset, key, current range,
            // then the list.
            override fun createFromSerializer(serializer: Serializer): CachedVideoViewedSegments {
                return CachedVideoViewedSegments(
                    serializer.readInt(),
                    serializer.readInt(),
                    serializer.readString(),
                    serializer.readStreamParcelable(Range::class.java.classLoader),
                    serializer.readArrayList(Range.CREATOR)
                )
            }

            override fun newArray(size: Int): Array<CachedVideoViewedSegments?> {
                return arrayOfNulls(size)
            }
        }

    }
}
