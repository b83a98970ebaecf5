package com.vk.music.playlist

import android.view.View

/** The playlist header's clicks: its follow and play buttons, and its owner's name. */
interface PlaylistHeaderListener : View.OnClickListener {
    fun onOwnerClick()
}
