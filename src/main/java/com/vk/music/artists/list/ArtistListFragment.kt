/*
 * Builds the music screen for one catalog block. createConfig gives the framework one
 * ArtistListModel, keyed by the "catalogBlockId" argument, plus a factory that builds an
 * ArtistListView from model slot 0. Builder fills in the arguments that this fragment reads later.
 */
package com.vk.music.artists.list

import android.view.View
import com.vk.music.fragment.BaseMusicFragment
import com.vk.music.fragment.MusicFragment
import com.vk.music.fragment.MusicFragmentConfig
import com.vk.music.model.Observable
import com.vk.navigation.NavigationBuilder

class ArtistListFragment : BaseMusicFragment() {

    override fun createConfig(): MusicFragmentConfig {
        return MusicFragment(
            object : MusicFragment.ViewFactory {
                override fun createView(fd: MusicFragment): View {
                    // The cast holds only because the model array passed below has an
                    // ArtistListModel at index 0.
                    return ArtistListView(
                        this@ArtistListFragment,
                        fd.getModel(0) as ArtistModel,
                        getTitle(this@ArtistListFragment)
                    )
                }
            },
            arrayOf<Observable>(ArtistListModel(arguments?.getString("catalogBlockId", "") ?: ""))
        )
    }

    companion object {
        /**
         * A missing arguments bundle and a missing "title" both give an empty string.
         */
        fun getTitle(fr: ArtistListFragment): String = fr.arguments?.getString("title", "") ?: ""
    }

    public class Builder(catalogBlockId: String) : NavigationBuilder(ArtistListFragment::class.java) {
        init {
            args.putString("catalogBlockId", catalogBlockId)
        }

        fun withTitle(title: String): Builder {
            args.putString("title", title)
            return this
        }

        fun withRefer(refer: String): Builder {
            args.putString("refer", refer)
            return this
        }
    }
}
