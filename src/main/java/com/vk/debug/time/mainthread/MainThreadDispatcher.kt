package com.vk.debug.time.mainthread

import android.os.Handler
import android.os.Looper
import com.vk.debug.time.TimeSyncRequest

/**
 * Hands a sync's result to its callback on the main thread.
 */
class MainThreadDispatcher(private val callback: TimeSyncRequest.Callback) : TimeSyncRequest.Callback {
    private val handler = Handler(Looper.getMainLooper())

    override fun onSuccess(diffInMillis: Long) {
        handler.post { callback.onSuccess(diffInMillis) }
    }

    override fun onFailure() {
        handler.post { callback.onFailure() }
    }
}
