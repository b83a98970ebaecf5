/*
 * Holds the latest player state, starting with Empty, and publishes it. updateTrack maps null to
 * Empty, a playing track to Playing and any other track to Paused.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.audio

import com.vk.im.ui.media.audio.AudioTrack
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class AudioTrackStore {

    private val subject = BehaviorSubject.createDefault<AudioTrackState>(AudioTrackState.Empty())

    /**
     * distinctUntilChanged drops a state equal to the previous one, such as Playing for an equal
     * track sent twice, and each new observer receives the current state first.
     */
    fun observeState(): Observable<AudioTrackState> = subject.distinctUntilChanged()

    fun updateTrack(audioTrack: AudioTrack?) {
        when {
            audioTrack == null -> subject.onNext(AudioTrackState.Empty())
            audioTrack.isPlaying -> subject.onNext(AudioTrackState.Playing(audioTrack))
            else -> subject.onNext(AudioTrackState.Paused(audioTrack))
        }
    }
}
