/*
 * Video variant of the attach model, with the same seeded BehaviorSubject state plus two edits
 * that rebuild the item list. removeVideo and updateVideo each read the current state, derive a
 * new one through applyUpdate and emit it, so observeItems subscribers receive the changed list.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.video

import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.components.attaches_history.attaches.model.AttachesModel
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachesState
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class VideoAttachesModel : AttachesModel<SimpleAttachListItem>() {

    private val converter: (HistoryAttach) -> SimpleAttachListItem = {
        SimpleAttachListItem(it)
    }

    override fun getAttachMapper() = converter

    private val subject: BehaviorSubject<PageLoadingState<SimpleAttachListItem>>
        = BehaviorSubject.createDefault(SimpleAttachesState(emptyList(), false, false, false))

    override fun getStateSubject(): BehaviorSubject<PageLoadingState<SimpleAttachListItem>> {
        return subject
    }

    private val currentState: SimpleAttachesState
        get() = subject.value as SimpleAttachesState

    override fun getState(): PageLoadingState<SimpleAttachListItem> {
        return currentState
    }

    override fun observeItems(): Observable<List<SimpleAttachListItem>> {
        return subject.map { state -> state.items }
    }

    override fun setState(state: PageLoadingState<SimpleAttachListItem>) {
        subject.onNext(state as SimpleAttachesState)
    }

    /**
     * Emits whatever update returns for the given state; the caller chooses the state to start
     * from.
     */
    private fun applyUpdate(state: SimpleAttachesState, update: (SimpleAttachesState) -> SimpleAttachesState) {
        subject.onNext(update(state))
    }

    /**
     * Drops every item whose inner attach equals video, so several matching entries are all
     * removed.
     */
    fun removeVideo(video: AttachVideo) {
        applyUpdate(currentState) { state ->
            state.copy(
                list = state.items.filter { it.attach.attach != video }
            )
        }
    }

    fun updateVideo(video: AttachVideo) {
        applyUpdate(currentState) { state ->
            state.copy(
                list = state.items.map {
                    // A non-video attach turns into null here, and its item is kept unchanged.
                    val attach = it.attach.attach as? AttachVideo

                    // The listed video with the same id is marked as not embeddable
                    if (attach != null && attach.id == video.id) {
                        // apply sets the flag on the listed AttachVideo object itself, and the
                        // item is then rebuilt around a copy of the HistoryAttach; with ids 3, 5,
                        // 7 and a video id of 5, only the middle item is replaced.
                        SimpleAttachListItem.of(it.attach.copy(attach = attach.apply { isEmbeddable = false }))
                    } else {
                        it
                    }
                }
            )
        }
    }

}
