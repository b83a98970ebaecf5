package com.vk.im.ui.media.audiomsg

import android.app.Activity

/**
 * The player of voice messages, attached to the activity that shows them
 */
interface AudioMsgPlayer {
    fun attach(activity: Activity?)

    fun stop()

    fun release()
}
