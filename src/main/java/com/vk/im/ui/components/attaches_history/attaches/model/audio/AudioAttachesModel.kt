/*
 * An audio version of the attaches model that keeps its state in a BehaviorSubject seeded with an
 * empty state whose flags are all false. It merges the stored items with the player state from
 * trackStates. Newly mapped items always start as EMPTY. observeItems recomputes every item's
 * state whenever either the list or the track state changes, matching each item to the track by
 * its AudioTrack id.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.audio

import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.components.attaches_history.attaches.model.AttachesModel
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState
import com.vk.im.ui.media.audio.AudioTrack
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject

internal class AudioAttachesModel(private val trackStates: Observable<AudioTrackState>) :
    AttachesModel<AudioAttachListItem>() {
    /**
     * The cast to AttachAudio throws for a HistoryAttach that holds any other attach type.
     */
    private val attachMapper: (HistoryAttach) -> AudioAttachListItem = {
        AudioAttachListItem(
            it.attach as AttachAudio,
            it.id,
            AudioAttachListItem.State.EMPTY
        )
    }
    /**
     * Seeding with a default value means the subject always has a value, so currentState can read
     * it before any setter has run.
     */
    private val subject: BehaviorSubject<PageLoadingState<AudioAttachListItem>> = BehaviorSubject.createDefault(
        AudioAttachesState(
            listOf(),
            false,
            false,
            false
        )
    )

    override fun getAttachMapper() = attachMapper

    override fun getStateSubject() = subject

    override fun getState(): PageLoadingState<AudioAttachListItem> = currentState

    /**
     * Accepts only AudioAttachesState; any other PageLoadingState subclass fails the cast.
     */
    override fun setState(value: PageLoadingState<AudioAttachListItem>) = subject.onNext(value as AudioAttachesState)
    private val currentState: AudioAttachesState
        get() = subject.value as AudioAttachesState

    override fun observeItems(): Observable<List<AudioAttachListItem>> {
        // combineLatest emits nothing until trackStates has emitted at least once, and then
        // re-emits on every change from either source.
        return Observable.combineLatest(
            subject.map { it.items },
            trackStates,
            BiFunction<List<AudioAttachListItem>, AudioTrackState, List<AudioAttachListItem>> { items, trackState ->
                items.map { item ->
                    // Only the item of the current track shows the player state
                    val itemState = when {
                        // For example, if trackState is Playing with trackId 5, the item whose
                        // track id is 5 becomes PLAYING and all other items become EMPTY.
                        AudioTrack(item.audio).id != trackState.trackId -> AudioAttachListItem.State.EMPTY
                        trackState is AudioTrackState.Playing -> AudioAttachListItem.State.PLAYING
                        trackState is AudioTrackState.Paused -> AudioAttachListItem.State.PAUSED
                        else -> AudioAttachListItem.State.EMPTY
                    }
                    // Builds new items instead of changing the stored ones, so the items in the
                    // subject keep their EMPTY state.
                    AudioAttachListItem(item.audio, item.id, itemState)
                }
            }
        )
    }

    fun getAudioTracks(): List<AudioTrack> {
        // Reads the stored items in list order. Only their audio is used, so their item state does
        // not matter here.
        return currentState.list.map { AudioTrack(it.audio) }
    }
}
