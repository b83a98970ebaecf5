package com.vk.im.ui.components.attaches_history.attaches.model

import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState
import com.vk.im.ui.components.attaches_history.attaches.pagination.PaginatedContent
import com.vk.im.ui.views.adapter.AttachListItem
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Every change pushes a full copy of the current state through subject. In copyWith, a null
 * argument keeps the current value.
 */
internal abstract class AttachesModel<R : AttachListItem> : PaginatedContent<HistoryAttach, R> {

    protected abstract val attachMapper: (HistoryAttach) -> R

    protected abstract val subject: BehaviorSubject<PageLoadingState<R>>

    fun setAttaches(list: List<HistoryAttach>) {
        val mappedList = list.map { attachMapper(it) }
        subject.onNext(
            state.copyWith(
                newList = mappedList
            )
        )
    }

    fun setLoading(loading: Boolean) {
        subject.onNext(state.copyWith(newLoading = loading))
    }

    /**
     * Builds a new list instead of changing state.list, so the list already emitted stays as it
     * was for the next diff.
     */
    fun addAttaches(list: List<HistoryAttach>) {
        val resultList = mutableListOf<R>()
        resultList.addAll(state.list)
        resultList.addAll(list.map { attachMapper(it) })
        subject.onNext(
            state.copyWith(
                newList = resultList
            )
        )
    }

    fun setPageLoading(pageLoading: Boolean) {
        subject.onNext(state.copyWith(newPageLoading = pageLoading))
    }

    fun observeAttaches(): Observable<ListWithDiff> {
        // buffer(2, 1) pairs each list with the one before it, so the first list emits nothing and
        // each later one carries its predecessor.
        return observeItems().map {
            // While the next page is loading, a loading item ends the list
            if (state.pageLoading) {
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
        subject.onNext(state.copyWith(newRefreshing = refreshing))
    }

    fun observeLoading(): Observable<Boolean> {
        return subject
            .map { it.loading }
    }

    fun observeRefreshing(): Observable<Boolean> {
        return subject.map { it.refreshing }
    }

    fun hasAttaches(): Boolean {
        val localState = state
        return localState.list.isNotEmpty()
    }
}
