/*
 * Lets the user go from a playlist or track to one of its artists. showPlaylist and showTrack
 * collect the main artists, then the featured ones, and pass them to showArtists. showArtists
 * drops entries with neither an id nor a name, then chooses by count: a chooser sheet for two or
 * more, direct navigation for one, a text search on the fallback query for none, or an error
 * toast. Navigation opens the artist screen when the artist has an id, and a search by name
 * otherwise. The sheet binds each artist into a button row and, on click, runs the selection
 * callback before dismissing.
 */
package com.vk.music.artists.chooser

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.music.dto.Artist
import com.vk.music.dto.Playlist
import com.vk.music.fragment.ArtistFragment
import com.vk.music.fragment.menu.BottomSheetExpander
import com.vk.music.search.MusicSearchFragment
import com.vk.music.view.adapter.ItemAdapter
import com.vk.music.view.adapter.ItemViewHolder
import com.vk.music.view.adapter.ViewSequence
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack
import com.renrero.next.audio.player.MediaPlayerHelperI

class ArtistChooserBottomSheet : ListItemSelectorBottomSheet<Artist>() {

    /**
     * Builds a single-type adapter whose rows are inflated from music_action_go_to_artist, with
     * the item view itself as the only bound view.
     */
    override fun createAdapter(viewType: Int): ItemAdapter<Artist> {
        val adapter = ItemAdapter.Builder<Artist>(LayoutInflater.from(context))
                .layoutRes(R.layout.music_action_go_to_artist)
                .binder(object : ItemViewHolder.ViewBinder<Artist> {

                    override fun createViewSequence(itemView: View) = ViewSequence().add(itemView)

                    override fun bind(views: ViewSequence, item: Artist, position: Int) {
                        val button = views.next<TextView>()
                        // An artist with an id gets the go-to-artist label and any other gets the
                        // search label; both templates take the artist name.
                        button.text = when {
                            item.hasId() -> context?.getString(R.string.music_artist_action_to_artist_template,
                                    item.name)
                            else -> context?.getString(R.string.music_artist_action_search_artist_template,
                                    item.name)
                        }
                        // The list is laid out in reverse, so the last position is drawn at the
                        // top and position 0 at the bottom, and each edge row gets an 8dp margin
                        // on its outer side. With three items, position 2 gets the top margin and
                        // position 0 the bottom one. With one item, or when items are null and the
                        // size falls back to 1, position 0 matches this branch first and gets only
                        // the top margin.
                        if (position == (getItems()?.size
                                        ?: 1) - 1) {
                            (button.layoutParams as RecyclerView.LayoutParams).topMargin = Screen.dp(8)
                            // Changing the layout params in place does not trigger a new layout
                            // pass, so one is requested explicitly.
                            button.requestLayout()
                        } else if (position == 0) {
                            (button.layoutParams as RecyclerView.LayoutParams).bottomMargin = Screen.dp(8)
                            button.requestLayout()
                        }
                    }
                })
                .clickListener(object : ItemViewHolder.ClickListener<Artist> {
                    // Hands the chosen artist to the callback set through the builder, then closes
                    // the sheet; if no callback was set, the sheet only closes.
                    override fun onClick(v: View, item: Artist, position: Int) {
                        getOnItemSelected()?.invoke(item)
                        dismiss()
                    }
                })
                .viewType(1)
                .build()
        return adapter
    }

    /**
     * Passes the base dialog through BottomSheetExpander.expandOnShow and returns what it gives
     * back, so that setup applies to every dialog this fragment creates.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        return BottomSheetExpander.expandOnShow(dialog)
    }

    companion object {
        /**
         * Tag under which the sheet is added and looked up, so a second request while a sheet is
         * shown does nothing.
         */
        @JvmStatic
        val className = ListItemSelectorBottomSheet.Companion::class.java.simpleName

        private fun showArtists(activity: Activity,
                                artists: List<Artist>,
                                playlistQuery: String?,
                                refer: MediaPlayerHelperI.PlayerCallback) {
            // An artist with neither an id nor a name can be neither opened nor searched, so it is
            // dropped before the count that picks the branch.
            val validArtists = artists.filter {
                it.hasId() || it.hasName()
            }
            // Only an AppCompatActivity can host the sheet; any other activity gets no navigation
            // and no toast.
            if (activity is AppCompatActivity) {
                when {
                    validArtists.size > 1 -> ListItemSelectorBottomSheet.Builder<Artist>(className) {
                        ArtistChooserBottomSheet()
                    }
                            .withItems(validArtists)
                            .withOnSelected { artist -> showArtist(activity, artist, refer) }
                            .show(activity)
                    validArtists.isNotEmpty() -> showArtist(activity, validArtists[0], refer)
                    // Example: a track whose artists all lack both id and name, but whose artist
                    // text is non-empty, falls through to a search for that text.
                    playlistQuery != null && playlistQuery.isNotEmpty() -> showSearch(activity, playlistQuery)
                    else -> ToastUtils.show(R.string.error)
                }
            }
        }

        private fun showArtist(context: Context?, artist: Artist, refer: MediaPlayerHelperI.PlayerCallback) {
            when {
                // An id opens the artist screen with the player's ref passed on; without an id,
                // the name becomes the search query, and a null name gives an empty query.
                artist.hasId() -> ArtistFragment.Builder()
                        .setArtistId(artist.id)
                        .setRefer(refer.ref)
                        .start(context)
                else -> showSearch(context, artist.name.orEmpty())
            }
        }

        private fun showSearch(context: Context?, name: String) {
            MusicSearchFragment.SearchFragmentBuilder().withQuery(name).start(context)
        }

        @JvmStatic
        fun showPlaylist(activity: Activity, playlist: Playlist?, refer: MediaPlayerHelperI.PlayerCallback) {
            // A null playlist shows nothing, not even the error toast.
            if (playlist == null) return
            val artists = mutableListOf<Artist>()
            // Main artists come first in the list; duplicates across the main and featured lists
            // are kept and can appear twice in the chooser.
            artists.addAll(playlist.mainArtists.orEmpty())
            artists.addAll(playlist.featuredArtists.orEmpty())
            showArtists(activity, artists, playlist.artistName, refer)
        }

        @JvmStatic
        fun showTrack(activity: Activity, track: MusicTrack?, refer: MediaPlayerHelperI.PlayerCallback) {
            if (track == null) return
            val artists = mutableListOf<Artist>()
            artists.addAll(track.mainArtists.orEmpty())
            artists.addAll(track.featuredArtists.orEmpty())
            // Same flow as showPlaylist, with the track's artist text as the search fallback.
            showArtists(activity, artists, track.artist, refer)
        }
    }
}
