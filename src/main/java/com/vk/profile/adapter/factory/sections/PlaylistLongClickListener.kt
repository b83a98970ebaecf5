package com.vk.profile.adapter.factory.sections

import com.vk.music.dto.Playlist
import com.vk.music.view.adapter.ItemViewHolder

/**
 * Consumes long clicks on the profile's playlists, so a long press does nothing more.
 */
object PlaylistLongClickListener : ItemViewHolder.LongClickListener<Playlist> {

    override fun onLongClick(): Boolean = true
}
