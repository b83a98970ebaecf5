package com.vk.im.ui.media.audio

/**
 * Told each time the player starts, pauses or changes its track
 */
interface AudioPlayerListener {
    fun onStateChanged(audioPlayer: AudioPlayer)
}
