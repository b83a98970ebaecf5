/*
 * createConfig reads the builder's arguments, picks a loader and builds one
 * MusicPlaylistsModelImpl that a PlaylistsView shows. A catalogue block id selects BlockLoader.
 * Otherwise OwnerLoader pages an owner's playlists through an execute request and filters them in
 * its response parser. The refer string goes both to the player callback and to the view.
 */
package com.vk.music.fragment.playlists

import android.os.Bundle
import android.view.View
import com.vk.api.base.ApiRequest
import com.vk.music.dto.Playlist
import com.vk.music.dto.PlaylistOwner
import com.vk.music.dto.UserPlaylists
import com.vk.music.fragment.BaseMusicFragment
import com.vk.music.fragment.MusicFragment
import com.vk.music.fragment.MusicFragmentConfig
import com.vk.music.model.Observable
import com.vk.music.model.PlaylistsModel
import com.vk.music.playlist.MusicPlaylistsModelImpl
import com.vk.music.playlist.PlaylistsView
import com.vk.navigation.NavigationBuilder
import com.renrero.next.api.audio.CatalogBlockRequests
import com.renrero.next.audio.player.MediaPlayerHelperI
import com.renrero.next.auth.AuthManager
import com.renrero.next.data.VKList
import org.json.JSONObject

/**
 * A list of playlists: a catalogue block's (its id), an owner's, or the user's own to pick one from
 * (the pick gives the chosen playlist back as the activity's result, "result").
 */
class PlaylistsFragment : BaseMusicFragment() {

    override fun createConfig(): MusicFragmentConfig {
        // Without arguments, Bundle.EMPTY answers null for the strings and false for pick, so the
        // screen lists the current user's playlists.
        val args = arguments ?: Bundle.EMPTY
        val refer = args.getString("refer")
        val blockId = args.getString("id")
        val pick = args.getBoolean("pick")
        // Pick mode always lists the current user's playlists, even when an owner id was given.
        val ownerId = if (pick || !args.containsKey("owner_id")) AuthManager.getCurrent().uid else args.getInt("owner_id")
        // An id wins over an owner: with both set, the block's playlists load and the owner id
        // goes unused.
        val loader = if (blockId != null) BlockLoader(blockId) else OwnerLoader(ownerId)
        // Loading is switched on only for a block and display only in pick mode; sorting is on for
        // every list.
        val model = MusicPlaylistsModelImpl.Builder(loader, MediaPlayerHelperI.PlayerCallback { refer })
                .setTitle(args.getString("title"))
                .setLoadingEnabled(blockId != null)
                .setDisplayEnabled(pick)
                .setSortEnabled(true)
                .build()
        return MusicFragment(object : MusicFragment.ViewFactory {
            // A null refer reaches the view as an empty string.
            override fun createView(fd: MusicFragment): View =
                    PlaylistsView(this@PlaylistsFragment, fd.getModel(0) as PlaylistsModel, refer.orEmpty())
        }, arrayOf<Observable>(model))
    }

    /** A catalogue block's playlists (audio.getCatalogBlockById). */
    private class BlockLoader(private val blockId: String) : PlaylistsModel.Loader<UserPlaylists> {
        /**
         * Query and offset are ignored, so every call builds the same request for count playlists
         * of the block.
         */
        override fun load(query: String, count: Int, offset: Int): ApiRequest<UserPlaylists> =
                CatalogBlockRequests.CatalogBlockBuilder(blockId, "", count).toPlaylistRequest()
    }

    /**
     * An owner's playlists with the owner's name (execute.getMusicPage). Before a page has come the
     * model's offset is its filter (0 all, 1 albums, 2 added, 3 the owner's own), which picks them.
     */
    private class OwnerLoader(private val ownerId: Int) : PlaylistsModel.Loader<UserPlaylists> {
        override fun load(query: String, count: Int, offset: Int): ApiRequest<UserPlaylists> {
            val request = object : ApiRequest<UserPlaylists>("execute.getMusicPage") {
                override fun parseResponse(json: JSONObject): UserPlaylists {
                    val r = json.getJSONObject("response")
                    val playlists = VKList<Playlist>()
                    // Filtering happens on the client after parsing; with offset 1, only the
                    // albums of the returned page stay.
                    VKList(r.getJSONObject("playlists"), Playlist.PARSER).filterTo(playlists) {
                        when (offset) {
                            1 -> it.type == Playlist.TYPE_ALBUM
                            2 -> it.original != null
                            3 -> it.original == null
                            else -> true
                        }
                    }
                    // Total counts only the playlists that passed the filter.
                    playlists.total = playlists.size
                    val owner = r.optJSONObject("owner")
                    return UserPlaylists(playlists, owner?.let {
                        // An empty "name" falls back to "first_name", and the genitive first name
                        // stays null when absent. A response without an "owner" object gives a
                        // null owner.
                        PlaylistOwner(ownerId, it.optString("name").ifEmpty { it.optString("first_name") }, it.optString("first_name_gen", null))
                    })
                }
            }
            request.putParam("owner_id", ownerId)
            request.putParam("need_owner", 1)
            request.putParam("need_playlists", 1)
            // audio_count is 0 because the parser reads only playlists and the owner from the
            // response.
            request.putParam("playlists_count", count)
            request.putParam("audio_count", 0)
            return request
        }
    }
}

class PlaylistsFragmentBuilder : NavigationBuilder(PlaylistsFragment::class.java) {

    fun withRefer(refer: String?) = apply { args.putString("refer", refer) }

    fun withId(id: String?) = apply { args.putString("id", id) }

    /**
     * Ignored when pick mode is on or an id is given.
     */
    fun withOwnerId(ownerId: Int) = apply { args.putInt("owner_id", ownerId) }

    fun withTitle(title: String?) = apply { args.putString("title", title) }

    /** Picking gives the chosen playlist back as the activity's result ("result"). */
    fun setPickMode(pick: Boolean) = apply { args.putBoolean("pick", pick) }
}
