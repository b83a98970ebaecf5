package com.vk.debug.time.mainthread

import com.vk.debug.time.ServerTimeProvider
import com.vk.debug.time.TimeSyncRequest

/**
 * One sync: a failed fetch is tried again after ServerTimeProvider's retry delay, up to maxRetries times, before
 * the failure is reported.
 */
class TimeSyncTask(private val request: TimeSyncRequest?, private var retriesLeft: Int, private val callback: TimeSyncRequest.Callback) {

    fun onSuccess(serverTimeMillis: Long) = callback.onSuccess(serverTimeMillis)

    fun onFailure() {
        if (request != null && retriesLeft-- > 0) {
            Thread.sleep(ServerTimeProvider.getRetryDelay())
            request.fetch(this)
        } else {
            callback.onFailure()
        }
    }
}
