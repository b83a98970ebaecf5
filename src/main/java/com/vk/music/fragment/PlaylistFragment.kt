package com.vk.music.fragment

import com.vk.core.fragments.BaseFragment2
import com.vk.music.dto.AlbumLink
import com.vk.music.dto.Playlist
import com.vk.music.dto.PlaylistLink
import com.vk.navigation.NavigationBuilder

/**
 * A playlist's or album's screen. The first commit does not hold it: its builder keeps the playlist
 * it names in its arguments, and its view (PlaylistView) is not built yet.
 */
class PlaylistFragment : BaseFragment2() {

    class PlaylistFragmentBuilder private constructor(playlistId: Int, ownerId: Int, accessKey: String?, refer: String?) :
            NavigationBuilder(PlaylistFragment::class.java) {

        constructor(album: AlbumLink) : this(album.id, album.ownerId, album.accessKey, null)

        constructor(playlist: Playlist, refer: String?) : this(playlist.id, playlist.ownerId, playlist.accessKey, refer)

        constructor(link: PlaylistLink, refer: String?) : this(link.playlistId, link.ownerId, link.accessKey, refer)

        init {
            args.putInt("playlist_id", playlistId)
            args.putInt("owner_id", ownerId)
            args.putString("access_key", accessKey)
            args.putString("refer", refer)
        }
    }
}
