package com.vk.im.ui.media.audio

import com.vk.im.engine.models.attaches.AttachAudio

/**
 * An audio attach as the player has it: the attach's id, and whether it is playing now
 */
data class AudioTrack @JvmOverloads constructor(val audio: AttachAudio, val isPlaying: Boolean = false) {
    val id: Int
        get() = audio.id
}
