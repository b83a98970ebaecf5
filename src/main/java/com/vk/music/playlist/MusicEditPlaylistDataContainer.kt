/*
 * Holds a playlist editing session: whether the playlist is new, a position, title, description,
 * cover, source playlist, its track list, and pending additions, removals and reorderings. The
 * whole state can be written to a Serializer and rebuilt from one. Values are read back by
 * position, so serializeTo and the Serializer constructor must keep the same fields in the same
 * order with the same types. CREATOR gives the Serializer framework a way to build instances and
 * arrays.
 */
package com.vk.music.playlist

import com.vk.core.serialize.Serializer
import com.vk.dto.music.Thumb
import com.vk.music.dto.Playlist
import com.vk.music.dto.ReorderAudioAction
import com.renrero.next.audio.MusicTrack

class MusicEditPlaylistDataContainer(
        @JvmField var isNewPlaylist: Boolean = false,
        @JvmField var position: Int = 0,
        @JvmField var title: String? = null,
        @JvmField var description: String? = null,
        @JvmField var thumb: Thumb? = null,
        @JvmField var playlist: Playlist? = null,
        @JvmField var tracks: ArrayList<MusicTrack>? = null,
        @JvmField var addedTracks: ArrayList<MusicTrack> = ArrayList(),
        @JvmField var removedTracks: ArrayList<MusicTrack> = ArrayList(),
        @JvmField var reorderActions: ArrayList<ReorderAudioAction> = ArrayList()
) : Serializer.StreamParcelableAdapter() {

    /**
     * Reads in exactly the order serializeTo writes. The tracks list may stay null. The added,
     * removed and reorder lists fall back to empty lists when read as null, so they are never null
     * after a restore.
     */
    constructor(serializer: Serializer): this(
            isNewPlaylist = serializer.readBoolean(),
            position = serializer.readInt(),
            title = serializer.readString(),
            description = serializer.readString(),
            thumb = serializer.readStreamParcelable(Thumb::class.java.classLoader) as Thumb?,
            playlist = serializer.readStreamParcelable(Playlist::class.java.classLoader) as Playlist?,
            tracks = serializer.readArrayList(MusicTrack::class.java.classLoader),
            addedTracks = serializer.readArrayList(MusicTrack::class.java.classLoader) ?: ArrayList<MusicTrack>(),
            removedTracks = serializer.readArrayList(MusicTrack::class.java.classLoader) ?: ArrayList<MusicTrack>(),
            reorderActions = serializer.readArrayList(ReorderAudioAction::class.java.classLoader) ?: ArrayList<ReorderAudioAction>()
    )

    /**
     * This order is the stored format. Inserting or moving a write here without the same change in
     * the constructor shifts every later value.
     */
    override fun serializeTo(serializer: Serializer) {
        serializer.writeBoolean(isNewPlaylist)
        serializer.writeInt(position)
        serializer.writeString(title)
        serializer.writeString(description)
        serializer.writeStreamParcelable(thumb)
        serializer.writeStreamParcelable(playlist)
        serializer.writeStreamParcelableList(tracks)
        serializer.writeStreamParcelableList(addedTracks)
        serializer.writeStreamParcelableList(removedTracks)
        serializer.writeStreamParcelableList(reorderActions)
    }

    companion object {

        @JvmField
        val CREATOR = object : Serializer.Creator<MusicEditPlaylistDataContainer> {
            override fun createFromSerializer(serializer: Serializer): MusicEditPlaylistDataContainer? {
                return MusicEditPlaylistDataContainer(serializer)
            }

            override fun newArray(size: Int): Array<MusicEditPlaylistDataContainer?> {
                // Returns an array of the given size filled with nulls.
                return arrayOfNulls(size)
            }
        }
    }
}
