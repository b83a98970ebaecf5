/*
 * A sealed set of player states (Empty, Playing and Paused), each carrying the id of its track so
 * that list items can be matched by trackId. Playing and Paused compare by their AudioTrack.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.audio

import com.vk.im.ui.media.audio.AudioTrack

sealed class AudioTrackState(val trackId: Int) {

    /**
     * Empty uses trackId -1 and keeps identity equality, so two Empty instances are never equal.
     */
    class Empty : AudioTrackState(-1)

    /**
     * equals also checks the class, so Playing and Paused for the same track are not equal.
     */
    class Playing(private val audioTrack: AudioTrack) : AudioTrackState(audioTrack.id) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Playing) return false

            if (audioTrack != other.audioTrack) return false

            return true
        }

        override fun hashCode(): Int {
            return audioTrack.hashCode()
        }

        override fun toString(): String {
            return "Playing(audioTrack=$audioTrack)"
        }
    }

    class Paused(private val audioTrack: AudioTrack) : AudioTrackState(audioTrack.id) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Paused) return false

            if (audioTrack != other.audioTrack) return false

            return true
        }

        override fun hashCode(): Int {
            return audioTrack.hashCode()
        }

        override fun toString(): String {
            return "Paused(audioTrack=$audioTrack)"
        }
    }
}
