/*
 * Immutable paging snapshot of attach list items, exposed through the PageLoadingState accessors
 * and copyWith and written to and read from a Serializer stream.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.simple

import com.vk.core.serialize.Serializer
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState

data class SimpleAttachesState(
    val list: List<SimpleAttachListItem>,
    val loading: Boolean,
    val pageLoading: Boolean,
    val refreshing: Boolean
) : PageLoadingState<SimpleAttachListItem>(
    list,
    loading,
    pageLoading,
    refreshing
) {

    override fun getItems(): List<SimpleAttachListItem> {
        return list
    }

    /**
     * Write order is list, loading, pageLoading, refreshing, and createFromSerializer reads in
     * that same order, so a change on one side must be mirrored on the other.
     */
    override fun serializeTo(s: Serializer) {
        s.writeList(list)
        s.writeBoolean(loading)
        s.writeBoolean(pageLoading)
        s.writeBoolean(refreshing)
    }

    /**
     * hasNext, isRefreshing and isFinished read loading, pageLoading and refreshing in that order,
     * the same pairing that copyWith uses when it writes.
     */
    override fun getHasNext(): Boolean {
        return loading
    }

    override fun isRefreshing(): Boolean {
        return pageLoading
    }

    override fun isFinished(): Boolean {
        return refreshing
    }

    /**
     * A null argument keeps the current value; for example, copyWith(newList, null, true, null)
     * changes only list and pageLoading and keeps loading and refreshing.
     */
    override fun copyWith(
        items: List<SimpleAttachListItem>?,
        hasNext: Boolean?,
        isRefreshing: Boolean?,
        isFinished: Boolean?
    ) = copy(
        list = items ?: this.list,
        loading = hasNext ?: this.loading,
        pageLoading = isRefreshing ?: this.pageLoading,
        refreshing = isFinished ?: this.refreshing
    )

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<SimpleAttachesState> = object: Serializer.Creator<SimpleAttachesState> {

            override fun newArray(size: Int): Array<SimpleAttachesState?> {
                return arrayOfNulls(size)
            }

            override fun createFromSerializer(s: Serializer): SimpleAttachesState {
                return SimpleAttachesState(
                    list = s.readArrayList(SimpleAttachListItem.CREATOR)!!,
                    loading = s.readBoolean(),
                    pageLoading = s.readBoolean(),
                    refreshing = s.readBoolean()
                )
            }

        }

    }

}
