package com.vk.music.playlist

/**
 * One choice of the playlists screen's filter: its mode (0 all, 1 albums, 2 added, 3 the owner's
 * playlists) and its label.
 */
class FilterItem(mode: Int, val title: String) {
    val id: Long = mode.toLong()
}
