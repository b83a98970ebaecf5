package com.vk.debug.time

import com.vk.debug.time.mainthread.TimeSyncTask

/**
 * What asks the server for its clock: fetch runs on ServerTimeProvider's worker thread and reports the server time
 * (or a failure) through the task.
 */
interface TimeSyncRequest {
    fun fetch(task: TimeSyncTask)

    interface Callback {
        fun onSuccess(diffInMillis: Long)
        fun onFailure()
    }
}
