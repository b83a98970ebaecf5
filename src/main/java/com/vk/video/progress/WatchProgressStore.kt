package com.vk.video.progress

import android.content.Context
import com.vk.core.util.AppContextHolder

/**
 * Where the viewer left each video, in ms, kept in the app's preferences so that the next playback
 * resumes there.
 */
class WatchProgressStore private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("video_watch_progress", Context.MODE_PRIVATE)

    fun savePosition(ownerId: Int, videoId: Int, positionMs: Long) {
        prefs.edit().putLong(key(ownerId, videoId), positionMs).apply()
    }

    /** 0 when nothing was saved. */
    fun getPosition(ownerId: Int, videoId: Int): Long = prefs.getLong(key(ownerId, videoId), 0L)

    fun clearPosition(ownerId: Int, videoId: Int) {
        prefs.edit().remove(key(ownerId, videoId)).apply()
    }

    private fun key(ownerId: Int, videoId: Int) = "${ownerId}_$videoId"

    companion object {
        @Volatile
        private var instance: WatchProgressStore? = null

        @JvmStatic
        fun getInstance(): WatchProgressStore = instance ?: synchronized(this) {
            instance ?: WatchProgressStore(AppContextHolder.context).also { instance = it }
        }
    }
}
