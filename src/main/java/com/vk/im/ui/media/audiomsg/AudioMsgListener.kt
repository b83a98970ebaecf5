package com.vk.im.ui.media.audiomsg

/**
 * Told of any change in the playback of voice messages
 */
interface AudioMsgListener {
    fun onPlaybackChanged(player: AudioMsgPlayer)
}
