/*
 * Holds the paging and loading state of a playlists list: flags, title, subtitle, owner, the
 * loaded playlists and a total count. It can be saved to a Serializer and restored from one. The
 * constructor reads fields in the same positional order that serializeTo writes them, and CREATOR
 * lets the Serializer framework build instances.
 */
package com.vk.music.playlist

import com.vk.core.serialize.Serializer
import com.vk.music.dto.Playlist
import com.vk.music.dto.PlaylistOwner

class MusicPlaylistsModelDataContainer(
        var hasMore: Boolean = false,
        var isLoading: Boolean = false,
        var isRefreshing: Boolean = false,
        var isFullyLoaded: Boolean = false,
        var title: String? = null,
        var subtitle: String? = null,
        var owner: PlaylistOwner? = null,
        var playlists: ArrayList<Playlist>? = null,
        var totalCount: Int = 0
) : Serializer.StreamParcelableAdapter() {

    /**
     * Reads four booleans, two strings, the owner, the list and then the count, mirroring
     * serializeTo. Unlike the edit container, a null playlists list stays null.
     */
    constructor(serializer: Serializer): this(
            hasMore = serializer.readBoolean(),
            isLoading = serializer.readBoolean(),
            isRefreshing = serializer.readBoolean(),
            isFullyLoaded = serializer.readBoolean(),
            title = serializer.readString(),
            subtitle = serializer.readString(),
            owner = serializer.readStreamParcelable(PlaylistOwner::class.java.classLoader) as PlaylistOwner?,
            playlists = serializer.readArrayList(Playlist::class.java.classLoader),
            totalCount = serializer.readInt()
    )

    /**
     * totalCount is written last. Any field added before it must be read at the same point in the
     * constructor, or the count and later values come back wrong.
     */
    override fun serializeTo(serializer: Serializer) {
        serializer.writeBoolean(hasMore)
        serializer.writeBoolean(isLoading)
        serializer.writeBoolean(isRefreshing)
        serializer.writeBoolean(isFullyLoaded)
        serializer.writeString(title)
        serializer.writeString(subtitle)
        serializer.writeStreamParcelable(owner)
        serializer.writeStreamParcelableList(playlists)
        serializer.writeInt(totalCount)
    }

    companion object {

        @JvmField
        val CREATOR = object : Serializer.Creator<MusicPlaylistsModelDataContainer> {
            override fun createFromSerializer(serializer: Serializer): MusicPlaylistsModelDataContainer? {
                return MusicPlaylistsModelDataContainer(serializer)
            }

            override fun newArray(size: Int): Array<MusicPlaylistsModelDataContainer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
