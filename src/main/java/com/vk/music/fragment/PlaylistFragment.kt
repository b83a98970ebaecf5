/*
 * Builds a playlist screen from the arguments a PlaylistFragmentBuilder writes. createConfig reads
 * the ids, access key and refer back under the same keys, then wraps one PlaylistModelImpl and a
 * PlaylistView in a MusicFragment.
 */
package com.vk.music.fragment

import android.view.View
import com.vk.music.dto.AlbumLink
import com.vk.music.dto.Playlist
import com.vk.music.dto.PlaylistLink
import com.vk.music.model.Observable
import com.vk.music.model.PlaylistModel
import com.vk.music.model.PlaylistModelImpl
import com.vk.music.playlist.PlaylistView
import com.vk.navigation.NavigationBuilder
import com.renrero.next.audio.player.PlayerRefer

/**
 * A playlist's or album's screen: PlaylistView over a PlaylistModelImpl for the playlist its builder names.
 */
class PlaylistFragment : BaseMusicFragment() {

    override fun createConfig(): MusicFragmentConfig {
        val args = arguments
        val refer = args?.getString("refer")
        // Missing arguments give owner and playlist 0. A null refer string gives a null
        // PlayerRefer; any other string is parsed with PlayerRefer.fromString. The type is
        // TYPE_PLAYLIST whichever constructor the builder used.
        val model = PlaylistModelImpl(args?.getInt("owner_id") ?: 0, args?.getInt("playlist_id") ?: 0, Playlist.TYPE_PLAYLIST, null,
                args?.getString("access_key"), if (refer == null) null else PlayerRefer.fromString(refer))
        return MusicFragment(object : MusicFragment.ViewFactory {
            // The model sits at index 0 of the array below, which is where this reads it back.
            override fun createView(fd: MusicFragment): View = PlaylistView(this@PlaylistFragment, fd.getModel(0) as PlaylistModel)
        }, arrayOf<Observable>(model))
    }

    class PlaylistFragmentBuilder private constructor(playlistId: Int, ownerId: Int, accessKey: String?, refer: String?) :
            NavigationBuilder(PlaylistFragment::class.java) {

        /**
         * An album opens with no refer.
         */
        constructor(album: AlbumLink) : this(album.id, album.ownerId, album.accessKey, null)

        constructor(playlist: Playlist, refer: String?) : this(playlist.id, playlist.ownerId, playlist.accessKey, refer)

        constructor(link: PlaylistLink, refer: String?) : this(link.playlistId, link.ownerId, link.accessKey, refer)

        /**
         * These keys must match the ones createConfig reads.
         */
        init {
            args.putInt("playlist_id", playlistId)
            args.putInt("owner_id", ownerId)
            args.putString("access_key", accessKey)
            args.putString("refer", refer)
        }
    }
}
