package com.vk.music.playlist.menu

import android.content.Context
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.music.dto.Playlist
import com.vk.music.model.Observable

/**
 * What the playlist menu does to a playlist: adds it to the user's music (follows it), removes it (deletes the
 * user's own or followed copy) and opens it in the companion app. Listeners hear how adding and removing went.
 */
interface PlaylistAction : Observable {

    fun canAdd(playlist: Playlist): Boolean

    fun canShare(playlist: Playlist): Boolean

    fun canRemove(playlist: Playlist): Boolean

    /** Whether removing the playlist with this id deletes it (the user's own) rather than unfollows it. */
    fun isDeleteAction(playlistId: Int): Boolean

    fun add(playlist: Playlist)

    fun remove(playlist: Playlist)

    fun download(context: Context, playlist: Playlist)

    fun addListener(listener: PlaylistActionListener)

    fun removeListener(listener: PlaylistActionListener)

    interface PlaylistActionListener {
        fun onAddSuccess(action: PlaylistAction, playlist: Playlist)

        fun onAddError(action: PlaylistAction, e: VKApiExecutionException)

        fun onDeleteSuccess(action: PlaylistAction, playlist: Playlist)

        fun onDeleteError(action: PlaylistAction, e: VKApiExecutionException)
    }
}
