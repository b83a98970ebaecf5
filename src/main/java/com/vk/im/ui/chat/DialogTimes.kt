package com.vk.im.ui.chat

import android.os.SystemClock
import android.util.SparseArray

/**
 * When each dialog was last loaded on the chat screen, so that the screen asks the server again
 * only after a while
 */
object DialogTimes {
    private val loaded = SparseArray<Long>()

    @Synchronized
    fun markLoaded(peerId: Int) {
        loaded.put(peerId, SystemClock.elapsedRealtime())
    }

    /**
     * Milliseconds since the dialog was marked loaded; -1 if it never was
     */
    @Synchronized
    fun getElapsedSinceLoad(peerId: Int): Long {
        val time = loaded.get(peerId) ?: return -1
        return SystemClock.elapsedRealtime() - time
    }
}
