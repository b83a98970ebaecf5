/*
 * An immutable paging state for the audio attaches list. It hands its four fields to the
 * PageLoadingState base class and can be written to and read back from a Serializer. copyWith
 * returns a new instance instead of changing this one, so the model can push each version into its
 * subject. equals and hashCode cover all four fields, so two states with the same values compare
 * equal.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.audio

import com.vk.core.serialize.Serializer
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState

class AudioAttachesState(
    val list: List<AudioAttachListItem>,
    val loading: Boolean,
    val pageLoading: Boolean,
    val refreshing: Boolean
) : PageLoadingState<AudioAttachListItem>(list, loading, pageLoading, refreshing) {

    /**
     * Reads the fields in the same order that serializeTo writes them: list, loading, pageLoading,
     * refreshing. The `!!` throws if readList returns null.
     */
    constructor(s: Serializer) : this(
        s.readList(AudioAttachListItem.CREATOR)!!,
        s.readBoolean(),
        s.readBoolean(),
        s.readBoolean()
    )

    /**
     * A null argument keeps the current field.
     */
    override fun copyWith(
        newList: List<out AudioAttachListItem>?,
        newLoading: Boolean?,
        newPageLoading: Boolean?,
        newRefreshing: Boolean?
    ): PageLoadingState<AudioAttachListItem> {
        // For example, copyWith(null, true, null, null) on a state with all flags false keeps the
        // items and returns the state with loading true and the other flags false.
        return AudioAttachesState(
            newList ?: this.list,
            newLoading ?: this.loading,
            newPageLoading ?: this.pageLoading,
            newRefreshing ?: this.refreshing
        )
    }

    /**
     * This write order must match the read order in the Serializer constructor; if the two differ,
     * the boolean flags are read back into the wrong fields.
     */
    override fun serializeTo(s: Serializer) {
        s.writeList(list)
        s.writeBoolean(loading)
        s.writeBoolean(pageLoading)
        s.writeBoolean(refreshing)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AudioAttachesState) return false

        if (list != other.list) return false
        if (loading != other.loading) return false
        if (pageLoading != other.pageLoading) return false
        if (refreshing != other.refreshing) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the fields with multiplier 31, each Boolean adding 1 or 0, so states that are
        // equal under equals get the same hash.
        var result = list.hashCode()
        result = 31 * result + (if (loading) 1 else 0)
        result = 31 * result + (if (pageLoading) 1 else 0)
        result = 31 * result + (if (refreshing) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "AudioAttachesState(list=$list, loading=$loading, pageLoading=$pageLoading, refreshing=$refreshing)"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AudioAttachesState> = object : Serializer.Creator<AudioAttachesState> {
            override fun createFromSerializer(s: Serializer): AudioAttachesState {
                return AudioAttachesState(s)
            }

            override fun newArray(size: Int): Array<AudioAttachesState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
