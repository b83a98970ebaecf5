package com.vk.profile.adapter.factory.sections

import android.view.View
import com.vk.music.dto.Playlist
import com.vk.music.fragment.PlaylistFragment
import com.vk.music.view.adapter.ItemViewHolder

/**
 * A tapped playlist of the profile's music strip opens that playlist's screen.
 */
object PlaylistClickListener : ItemViewHolder.ClickListener<Playlist> {

    override fun onClick(view: View, item: Playlist, index: Int) {
        PlaylistFragment.PlaylistFragmentBuilder(item, null).start(view.context)
    }
}
