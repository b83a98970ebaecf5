package com.vk.im.ui.media.audiomsg

import android.app.Activity

/**
 * The player of voice messages, attached to the activity that shows them
 */
interface AudioMsgPlayer {
    fun attach(activity: Activity?)

    fun stop()

    fun release()

    fun addListener(listener: AudioMsgListener)

    fun removeListener(listener: AudioMsgListener)

    /**
     * Plays the voice messages from the one given
     */
    fun play(tracks: List<AudioMsgTrack>, start: AudioMsgTrack)

    fun pause()

    /**
     * Moves the current voice message to the given part of its length, 0 to 1
     */
    fun seek(progress: Float)
}
