/*
 * Holds the attach list's paging state in a BehaviorSubject seeded with an empty, all-false
 * SimpleAttachesState, so a state is always present and each new subscriber gets the latest one at
 * once. setState pushes a new state, and getState and observeItems read from that same subject.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.simple

import android.support.annotation.UiThread
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.components.attaches_history.attaches.model.AttachesModel
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

@UiThread
class SimpleAttachesModel : AttachesModel<SimpleAttachListItem>() {

    private val converter: (HistoryAttach) -> SimpleAttachListItem = {
        SimpleAttachListItem(it)
    }

    override fun getAttachMapper() = converter

    private val subject: BehaviorSubject<PageLoadingState<SimpleAttachListItem>>
        = BehaviorSubject.createDefault(SimpleAttachesState(emptyList(), false, false, false))

    override fun getStateSubject() = subject

    val currentState: SimpleAttachesState
        get() = subject.value as SimpleAttachesState

    override fun getState(): PageLoadingState<SimpleAttachListItem> {
        return currentState
    }

    override fun observeItems(): Observable<List<SimpleAttachListItem>> {
        return subject.map { state -> state.items }
    }

    /**
     * The cast throws ClassCastException for any other PageLoadingState type, so the subject only
     * ever holds SimpleAttachesState and the cast in currentState holds.
     */
    override fun setState(state: PageLoadingState<SimpleAttachListItem>) {
        subject.onNext(state as SimpleAttachesState)
    }

}
