package com.vk.music.fragment

import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.vk.music.model.Observable
import com.vk.music.sections.QuerySectionsLoader
import com.vk.music.sections.SectionsPresenter
import com.vk.music.sections.SectionsView
import com.vk.music.sections.SectionsView2
import com.vk.navigation.NavigationBuilder
import com.renrero.next.R
import com.renrero.next.audio.player.PlayerRefer

/**
 * An artist's page: the catalogue's sections of the artist's music, which QuerySectionsLoader asks for by the
 * artist's id, in the artist section's view (SectionsView); its tracks play with the refer the opener names.
 */
class ArtistFragment : BaseMusicFragment() {

    override fun createConfig(): MusicFragmentConfig {
        return MusicFragment(
            object : MusicFragment.ViewFactory {
                override fun createView(fd: MusicFragment): View = LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(Toolbar(context).apply { setTitle(R.string.music_artist_card) })
                    addView(SectionsView(activity!!, fd.getModel(0) as SectionsView2, false), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            },
            arrayOf<Observable>(SectionsPresenter(QuerySectionsLoader(arguments?.getString("artist_id") ?: ""),
                PlayerRefer.fromString(arguments?.getString("refer"))))
        )
    }

    class Builder : NavigationBuilder(ArtistFragment::class.java) {

        fun setArtistId(id: String?) = apply { args.putString("artist_id", id) }

        fun setRefer(refer: String?) = apply { args.putString("refer", refer) }
    }
}
