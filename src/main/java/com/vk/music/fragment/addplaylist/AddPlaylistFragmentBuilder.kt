/*
 * Opens the playlist editor. The builder puts an optional playlist and an optional track list in
 * the arguments, and AddPlaylistFragment hands both to a MusicEditPlaylistModel that a
 * PlaylistEditView shows.
 */
package com.vk.music.fragment.addplaylist

import android.view.View
import com.vk.music.dto.Playlist
import com.vk.music.fragment.BaseMusicFragment
import com.vk.music.fragment.MusicFragment
import com.vk.music.fragment.MusicFragmentConfig
import com.vk.music.model.MusicPlaylistModel
import com.vk.music.model.Observable
import com.vk.music.playlist.MusicEditPlaylistModel
import com.vk.music.view.PlaylistEditView
import com.vk.navigation.NavigationBuilder
import com.renrero.next.audio.MusicTrack

/**
 * The playlist editor's screen (PlaylistEditView): a new playlist starting from the given tracks, or the given
 * playlist.
 */
class AddPlaylistFragment : BaseMusicFragment() {

    override fun createConfig(): MusicFragmentConfig {
        // Either value is null when its builder setter was not called.
        val model = MusicEditPlaylistModel(arguments?.getParcelable("playlist"), arguments?.getParcelableArrayList("tracks"))
        return MusicFragment(object : MusicFragment.ViewFactory {
            override fun createView(fd: MusicFragment): View = PlaylistEditView(this@AddPlaylistFragment, fd.getModel(0) as MusicPlaylistModel)
        }, arrayOf<Observable>(model))
    }
}

class AddPlaylistFragmentBuilder : NavigationBuilder(AddPlaylistFragment::class.java) {

    fun setPlaylist(playlist: Playlist?) = apply { args.putParcelable("playlist", playlist) }

    /**
     * putParcelableArrayList takes an ArrayList, so any List is copied into one, while a null list
     * stays null. Each setter returns the builder for chaining.
     */
    fun setTracks(tracks: List<MusicTrack>?) = apply { args.putParcelableArrayList("tracks", tracks?.let { ArrayList(it) }) }
}
