package com.vk.im.ui.media.audio

/**
 * The player of the audio attaches of the IM screens; a screen holds it between acquire and release
 */
interface AudioPlayer {
    fun acquire()

    fun release()

    fun addListener(listener: AudioPlayerListener)

    fun removeListener(listener: AudioPlayerListener)

    /**
     * The tracks to play, and the one of them to start from at the next play
     */
    fun setPlaylist(tracks: List<AudioTrack>, start: AudioTrack)

    fun play()

    fun pause()

    /**
     * Plays the tracks from the one given
     */
    fun play(tracks: List<AudioTrack>, start: AudioTrack)

    fun stop()

    /**
     * Moves the current track to the given part of its length, 0 to 1
     */
    fun seek(progress: Float)

    /**
     * The playlist's track the player is on, or null when it plays none of them
     */
    fun getCurrentTrack(): AudioTrack?
}
