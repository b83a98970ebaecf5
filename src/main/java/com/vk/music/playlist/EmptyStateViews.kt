/*
 * Fills an empty-state block for a playlist list that has no items. The block has an icon, a
 * title, a description and two buttons, and its content depends on the filter mode and on whether
 * the list belongs to the viewer. showState first writes the texts and icon and sets up both
 * buttons for the chosen mode. It then hides both buttons if asked, and only then makes the root
 * visible; hide() just collapses the root. The buttons share two stateless listener objects, which
 * open recommendations or the add-playlist screen using the clicked view's context.
 */
package com.vk.music.playlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vk.music.dto.PlaylistOwner
import com.vk.music.dto.resolveOwnerNameGen
import com.vk.music.fragment.addplaylist.AddPlaylistFragmentBuilder
import com.renrero.next.R

internal class EmptyStateViews(private val rootView: View,
                               private val iconView: ImageView,
                               private val titleView: TextView,
                               private val descriptionView: TextView,
                               private val firstButton: TextView,
                               private val secondButton: TextView) {

    /**
     * A singleton listener, so setting it again on every showState call allocates nothing, and it
     * keeps no reference to this block's views.
     */
    private object GoToRecommendationsListener: View.OnClickListener {
        override fun onClick(v: View) {
            Navigator.DESTINATION_AUDIO_RECOMMENDATIONS.open(v.context)
        }
    }

    private object CreatePlaylistListener: View.OnClickListener {
        override fun onClick(v: View) {
            AddPlaylistFragmentBuilder().show(v.context)
        }
    }

    /**
     * Sets the button to VISIBLE as well as giving it a label, because an earlier showState call
     * may have collapsed the same button. It returns the view it was given, which the callers here
     * ignore.
     */
    private fun setupRecommendationsButton(view: TextView): TextView {
        view.visibility = View.VISIBLE
        view.setText(R.string.music_playlists_empty_btn_go_to_reccomendations)
        view.setOnClickListener(GoToRecommendationsListener)
        return view
    }

    /**
     * Same pattern as the recommendations button, so either button slot can take either role
     * depending on the mode.
     */
    private fun setupCreatePlaylistButton(button: TextView): TextView {
        button.visibility = View.VISIBLE
        button.setText(R.string.music_playlists_empty_btn_create_playlist)
        button.setOnClickListener(CreatePlaylistListener)
        return button
    }

    fun hide() {
        rootView.visibility = View.GONE
    }

    /**
     * A mode outside 0..3 changes no text, icon or button, so the block keeps whatever an earlier
     * call set. The hideButtons step and the root visibility step still run for such a mode.
     */
    fun showState(mode: Int, owner: PlaylistOwner?, isOwn: Boolean, hideButtons: Boolean) {
        val context = iconView.context

        // The name comes from an extension on the nullable owner, so this is reached even when
        // owner is null. It is only used in titles for someone else's list.
        val userName = owner.resolveOwnerNameGen()

        // Stays empty when owner is null, and is then formatted into the mode-2 gendered titles as
        // is.
        var ownerName = ""
        if (owner != null) {
            ownerName = owner.name
        }

        // The default of 100 matches neither 0 nor 1, so an own list or a missing owner gets the
        // "yours" title in mode 2. For example, isOwn=false with an owner whose sortWeight is 1
        // selects the _m title; isOwn=true always gives 100.
        var sortWeight = 100
        if (!isOwn && owner != null) {
            sortWeight = owner.sortWeight
        }

        // Modes match the filter ids: 0 all, 1 albums, 2 added, 3 the owner's playlists
        when (mode) {
            0 -> {
                titleView.text = if (isOwn) context.getString(R.string.music_playlists_empty_filter_playlist_title_yours)
                else context.getString(R.string.music_playlists_empty_filter_playlist_title, userName)

                descriptionView.text = context.getString(R.string.music_playlists_empty_filter_playlist_description)
                iconView.setImageResource(R.drawable.ic_playlist_64)

                // In mode 0, recommendations always go in the first slot, and create-playlist is
                // offered in the second slot only on the viewer's own list.
                setupRecommendationsButton(firstButton)

                if (isOwn) {
                    setupCreatePlaylistButton(secondButton)
                } else {
                    secondButton.visibility = View.GONE
                }
            }

            1 -> {
                titleView.text = if (isOwn) context.getString(R.string.music_playlists_empty_filter_album_title_yours)
                else context.getString(R.string.music_playlists_empty_filter_album_title, userName)

                descriptionView.text = context.getString(R.string.music_playlists_empty_filter_album_description)

                iconView.setImageResource(R.drawable.ic_album_64)
                setupRecommendationsButton(firstButton)
                secondButton.visibility = View.GONE
            }

            2 -> {
                iconView.setImageResource(R.drawable.ic_playlist_64)
                titleView.text = when (sortWeight) {
                    0 -> context.resources.getString(R.string.music_playlists_empty_filter_followed_title_f, ownerName)
                    1 -> context.resources.getString(R.string.music_playlists_empty_filter_followed_title_m, ownerName)
                    else -> context.resources.getString(R.string.music_playlists_empty_filter_followed_title_yours)
                }
                descriptionView.text = context.getString(R.string.music_playlists_empty_filter_followed_description)
                setupRecommendationsButton(firstButton)
                secondButton.visibility = View.GONE
            }

            3 -> {
                titleView.text = if (isOwn) context.getString(R.string.music_playlists_empty_filter_playlist_title_yours)
                else context.getString(R.string.music_playlists_empty_filter_playlist_title, userName)

                descriptionView.text = context.getString(R.string.music_playlists_empty_filter_playlist_description)
                iconView.setImageResource(R.drawable.ic_playlist_64)

                // Mode 3 has a single button: create-playlist on the viewer's own list,
                // recommendations otherwise.
                if (isOwn) {
                    setupCreatePlaylistButton(firstButton)
                } else {
                    setupRecommendationsButton(firstButton)
                }
                secondButton.visibility = View.GONE
            }

            else -> {}
        }

        // Runs after the mode branch so that it overrides whatever button visibility that branch
        // chose.
        if (hideButtons) {
            firstButton.visibility = View.GONE
            secondButton.visibility = View.GONE
        }

        // The root is shown last, after the contents are filled, so the block never appears with
        // stale text.
        rootView.visibility = View.VISIBLE
    }

}
