package com.vk.music.model

import android.content.Context
import com.vk.api.base.ApiRequest
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.music.dto.Playlist
import com.vk.music.dto.PlaylistOwner
import com.vk.music.playlist.menu.PlaylistAction
import com.renrero.next.auth.AuthManager

/**
 * A list of playlists (a catalogue block's, an owner's, or the user's own to pick one from), loaded
 * page by page through its loader, with the playlist menu's actions.
 */
interface PlaylistsModel : Observable {

    val owner: PlaylistOwner?

    /** A catalogue block's list, under its title alone. */
    val isMain: Boolean

    /** The user's own playlists, to pick one from. */
    val isPersonal: Boolean

    /** The offset the next page starts at; the chosen filter is stored here too. */
    val offset: Int

    /** Whether the list is the user's own. */
    val isOwn: Boolean
        get() = owner != null && AuthManager.isCurrentUser(owner!!.id)

    fun getTitle(context: Context): String?

    fun getPlaylists(): MutableList<Playlist>?

    /** Chooses the filter (0 all, 1 albums, 2 added, 3 the owner's) and loads again. */
    fun setMode(mode: Int)

    fun hasSearchQuery(): Boolean

    fun getAdapter(): PlaylistAction

    /** Whether more pages remain. */
    fun isLoaded(): Boolean

    fun hasPlaylists(): Boolean

    fun reload()

    fun loadMore()

    /** Loads again from the first page. */
    fun reset()

    /** Whether the filter can be changed (not a picker or a block's list). */
    fun isLoadAllowed(): Boolean

    /** The last load's error message. */
    fun getSearchQueryValue(): String?

    fun unsubscribe()

    override fun release() = unsubscribe()

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    interface Listener {
        fun onPlaylistsLoaded(model: PlaylistsModel)

        fun onPlaylistsAppended(model: PlaylistsModel, playlists: List<Playlist>)

        fun onLoadError(model: PlaylistsModel, e: VKApiExecutionException)

        fun onAppendError(model: PlaylistsModel, e: VKApiExecutionException)

        fun onPlaylistEdited(model: PlaylistsModel, playlist: Playlist)

        fun onPlaylistAdded(model: PlaylistsModel, playlist: Playlist)

        fun onPlaylistRemoved(model: PlaylistsModel, playlist: Playlist)
    }

    /** Makes the request for a page of the list: the query, the page's size and its offset. */
    interface Loader<T> {
        fun load(query: String, count: Int, offset: Int): ApiRequest<T>?
    }
}
