package com.vk.music.fragment.playlists

import com.vk.core.fragments.BaseFragment2
import com.vk.navigation.NavigationBuilder

/**
 * A list of playlists (a section's, an owner's, or the user's own to pick one from). The first commit
 * does not hold it: its builder keeps what it names, and its view (PlaylistsView) is not built yet.
 */
class PlaylistsFragment : BaseFragment2()

class PlaylistsFragmentBuilder : NavigationBuilder(PlaylistsFragment::class.java) {

    fun withRefer(refer: String?) = apply { args.putString("refer", refer) }

    fun withId(id: String?) = apply { args.putString("id", id) }

    fun withOwnerId(ownerId: Int) = apply { args.putInt("owner_id", ownerId) }

    fun withTitle(title: String?) = apply { args.putString("title", title) }

    /** Picking gives the chosen playlist back as the activity's result ("result"). */
    fun setPickMode(pick: Boolean) = apply { args.putBoolean("pick", pick) }
}
