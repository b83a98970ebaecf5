/*
 * Keeps segment records in an insertion-ordered map and mirrors it to one file as a parceled list.
 * Each save, remove or clear rewrites the whole file, and load replaces the map from it. The
 * single instance starts empty, so any change made before load rewrites the file with only what is
 * in memory.
 */
package com.vk.video

import android.os.Parcel
import android.support.v4.util.Pair
import com.vk.core.serialize.Serializer
import com.vk.core.util.AppContextHolder
import java.io.File

/**
 * The watched segments not yet uploaded, by video (owner id, video id); kept in a file so that
 * they outlive the app's process.
 */
class ViewedSegmentsCache private constructor(private val file: File) {
    private val entries = LinkedHashMap<Pair<Int, Int>, CachedVideoViewedSegments>()

    /**
     * Records with the same start and end offsets replace each other on save.
     */
    private fun keyOf(segments: CachedVideoViewedSegments) = Pair(segments.startOffset, segments.endOffset)

    fun get(key: Pair<Int, Int>): CachedVideoViewedSegments? = entries[key]

    fun getAll(): List<CachedVideoViewedSegments> = ArrayList(entries.values)

    fun save(segments: CachedVideoViewedSegments) {
        entries[keyOf(segments)] = segments
        write()
    }

    fun remove(key: Pair<Int, Int>) {
        entries.remove(key)
        write()
    }

    fun clear() {
        entries.clear()
        write()
    }

    /** Reads the file; false when it can't be read. A missing file is an empty cache. */
    fun load(): Boolean {
        if (!file.exists()) {
            return true
        }
        val parcel = Parcel.obtain()
        return try {
            val data = file.readBytes()
            parcel.unmarshall(data, 0, data.size)
            // unmarshall leaves the position at the end, so it is rewound before reading.
            parcel.setDataPosition(0)
            // Cleared only after the bytes are read and unmarshalled, so a failure before this
            // keeps the current entries.
            entries.clear()
            Serializer.of(parcel).readArrayList(CachedVideoViewedSegments.CREATOR)?.forEach { entries[keyOf(it)] = it }
            true
        } catch (e: Exception) {
            false
        } finally {
            parcel.recycle()
        }
    }

    private fun write() {
        val parcel = Parcel.obtain()
        try {
            Serializer.of(parcel).writeList(ArrayList(entries.values))
            // An I/O error escapes to the caller of save, remove or clear, after the map has
            // already changed.
            file.writeBytes(parcel.marshall())
        } finally {
            parcel.recycle()
        }
    }

    companion object {
        private var instance: ViewedSegmentsCache? = null

        @Synchronized
        fun getInstance(): ViewedSegmentsCache {
            return instance ?: ViewedSegmentsCache(File(AppContextHolder.context.filesDir, "viewed_segments")).also { instance = it }
        }
    }
}
