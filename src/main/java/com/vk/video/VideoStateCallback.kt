/*
 * Receives whether the video is in the user's albums, stores it as the video's added flag and
 * notifies every listener. Errors are ignored.
 */
package com.vk.video

import android.content.Context

class VideoStateCallback internal constructor(private val controller: VideoFileController, private val context: Context, context1: Context) : ObserverAdapter<Boolean>(context1) {

    override fun onError(error: Throwable) {
    }

    override fun onNext(t: Boolean) {
        controller.video.added = t
        for (listener in controller.listeners) {
            listener.onVideoChanged(controller.video)
        }
    }
}
