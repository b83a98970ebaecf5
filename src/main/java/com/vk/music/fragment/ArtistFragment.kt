package com.vk.music.fragment

import com.vk.core.fragments.BaseFragment2
import com.vk.navigation.NavigationBuilder

/**
 * An artist's page. The first commit does not hold it: its builder keeps the artist it names in its
 * arguments.
 */
class ArtistFragment : BaseFragment2() {

    class Builder : NavigationBuilder(ArtistFragment::class.java) {

        fun setArtistId(id: String?) = apply { args.putString("artist_id", id) }

        fun setRefer(refer: String?) = apply { args.putString("refer", refer) }
    }
}
