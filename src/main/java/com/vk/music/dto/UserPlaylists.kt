/*
 * Pairs a playlist list with its owner; either may be null.
 */
package com.vk.music.dto

import com.renrero.next.data.VKList

data class UserPlaylists(
        val playlists: VKList<Playlist>?,
        val listOwner: PlaylistOwner?
)
