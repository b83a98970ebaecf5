package com.vk.core.utils

import com.vk.core.serialize.Serializer

/**
 * A stretch of a video that was watched, from start to end (playback positions).
 */
class Range(var start: Int, var end: Int) : Serializer.StreamParcelable {

    override fun serializeTo(s: Serializer) {
        s.writeInt(start)
        s.writeInt(end)
    }

    override fun equals(other: Any?): Boolean = other is Range && other.start == start && other.end == end

    override fun hashCode(): Int = 31 * start + end

    override fun toString(): String = "$start-$end"

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<Range> = object : Serializer.Creator<Range> {
            override fun createFromSerializer(s: Serializer): Range = Range(s.readInt(), s.readInt())

            override fun newArray(size: Int): Array<Range?> = arrayOfNulls(size)
        }

        /** The ranges in order of start, those that overlap or touch joined into one. */
        @JvmStatic
        fun merge(ranges: List<Range>): List<Range> {
            val merged = ArrayList<Range>()
            for (range in ranges.sortedBy { it.start }) {
                val last = merged.lastOrNull()
                if (last != null && range.start <= last.end) {
                    last.end = Math.max(last.end, range.end)
                } else {
                    merged.add(Range(range.start, range.end))
                }
            }
            return merged
        }
    }
}
