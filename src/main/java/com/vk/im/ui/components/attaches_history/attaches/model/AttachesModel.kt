/*
 * Keeps a paginated list of attach items as a state value in a subject, and exposes that state as
 * streams. Setters build a copy of the current state with one field replaced, using the subclass
 * mapper to turn raw attaches into items. Because copyWith keeps the fields passed as null, each
 * setter changes only its own field. observeAttaches pairs each emitted item list with the one
 * before it, so the adapter gets both lists.
 */
package com.vk.im.ui.components.attaches_history.attaches.model

import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState
import com.vk.im.ui.components.attaches_history.attaches.pagination.PaginatedContent
import com.vk.im.ui.views.adapter.AttachListItem
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

abstract class AttachesModel<R : AttachListItem> : PaginatedContent<HistoryAttach, R> {

    /**
     * The mapper is fetched and invoked once per attach in setAttaches and addAttaches, so it must
     * handle every kind of HistoryAttach the caller passes.
     */
    protected abstract fun getAttachMapper(): (HistoryAttach) -> R

    /**
     * Every setter pushes its new state into this subject.
     */
    protected abstract fun getStateSubject(): BehaviorSubject<PageLoadingState<R>>

    abstract fun observeItems(): Observable<List<R>>

    fun setAttaches(list: List<HistoryAttach>) {
        // Replaces the whole item list, unlike addAttaches, which appends to it.
        val mappedList = list.map { getAttachMapper()(it) }
        getStateSubject().onNext(state.copyWith(mappedList, null, null, null))
    }

    fun setLoading(loading: Boolean) {
        getStateSubject().onNext(state.copyWith(null, loading, null, null))
    }

    fun addAttaches(list: List<HistoryAttach>) {
        // Copies the current items first and then the mapped new ones, so earlier pages keep their
        // place. For example, 3 stored items plus 2 attaches gives a list of 5.
        val resultList = mutableListOf<R>()
        resultList.addAll(state.items)
        resultList.addAll(list.map { getAttachMapper()(it) })
        getStateSubject().onNext(state.copyWith(resultList, null, null, null))
    }

    fun setPageLoading(pageLoading: Boolean) {
        getStateSubject().onNext(state.copyWith(null, null, pageLoading, null))
    }

    /**
     * buffer(2, 1) slides a two-list window by one, so nothing is emitted until the second list
     * arrives. Lists A, B, C give the pairs (A, B) and then (B, C).
     */
    fun observeAttaches(): Observable<ListWithDiff> {
        return observeItems().map {
            // While the next page is loading, a loading item ends the list
            if (state.isRefreshing) {
                // Uses a new list of the wider AttachListItem type, so the extra item is added
                // without changing the list held in the state.
                mutableListOf<AttachListItem>().apply {
                    addAll(it)
                    add(LoadingAttachItem())
                }
            } else {
                it
            }
        }.buffer(2, 1).map { (previous, current) -> ListWithDiff(previous, current) }
    }

    fun setRefreshing(refreshing: Boolean) {
        getStateSubject().onNext(state.copyWith(null, null, null, refreshing))
    }

    fun observeLoading(): Observable<Boolean> {
        return getStateSubject()
            .map { it.hasNext }
    }

    fun observeRefreshing(): Observable<Boolean> {
        return getStateSubject().map { it.isFinished }
    }

    /**
     * True when the current state holds at least one item.
     */
    fun hasAttaches(): Boolean {
        val localState = state
        return localState.items.isNotEmpty()
    }
}
