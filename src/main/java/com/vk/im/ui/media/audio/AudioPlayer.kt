package com.vk.im.ui.media.audio

/**
 * The player of the audio attaches of the IM screens; a screen holds it between acquire and release
 */
interface AudioPlayer {
    fun acquire()

    fun release()
}
