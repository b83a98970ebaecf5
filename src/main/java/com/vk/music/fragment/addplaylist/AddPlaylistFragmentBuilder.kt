package com.vk.music.fragment.addplaylist

import com.vk.core.fragments.BaseFragment2
import com.vk.music.dto.Playlist
import com.vk.navigation.NavigationBuilder
import com.renrero.next.audio.MusicTrack

/**
 * The playlist editor's screen (a new playlist, or the given one with its tracks). The first commit does not hold
 * it: its builder keeps the playlist and tracks in its arguments, and its view (PlaylistEditView) is not built yet.
 */
class AddPlaylistFragment : BaseFragment2()

class AddPlaylistFragmentBuilder : NavigationBuilder(AddPlaylistFragment::class.java) {

    fun setPlaylist(playlist: Playlist?) = apply { args.putParcelable("playlist", playlist) }

    fun setTracks(tracks: List<MusicTrack>?) = apply { args.putParcelableArrayList("tracks", tracks?.let { ArrayList(it) }) }
}
