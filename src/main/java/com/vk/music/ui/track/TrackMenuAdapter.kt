/*
 * Produces a bottom-sheet holder for one track, combining a header with the list of actions. The
 * header layout is chosen by whether the track is a podcast and is wrapped with an explicit badge.
 * Clicks on actions go to onMenuItemClick with an Int, and a click on the header forwards the
 * bound track to onTrackClick.
 */
package com.vk.music.ui.track

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.vk.music.fragment.menu.Action
import com.vk.music.ui.base.BaseDataAdapter
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack

class TrackMenuAdapter(
        private val actions: List<Action>,
        private val track: MusicTrack,
        private val onMenuItemClick: (View, Int) -> Unit,
        private val onTrackClick: (View, MusicTrack) -> Unit
) : BaseDataAdapter() {

    init {
        setHasStableIds(true)
    }

    /**
     * The id comes from the adapter's data read as a MusicTrack and does not depend on position.
     */
    override fun getItemId(position: Int): Long = getData<MusicTrack>().getUniqueId()

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        // The constructor's track, not the adapter data, decides the header; for example, a
        // podcast gets the podcast header layout.
        val headerView = if (track.isPodcast()) {
            TrackViewHolder2(R.layout.music_bottom_sheet_header_podcast, parent)
        } else {
            TrackViewHolder2(R.layout.music_bottom_sheet_header_audio, parent)
        }
        val headerHolder = ExplicitTrackHolder(headerView)
        val holder = TrackActionsHolder(headerHolder, track.isPodcast(), actions, onMenuItemClick)
        holder.headerView.setOnClickListener(TrackMenuClickListener(holder, this))
        return holder
    }

    class TrackMenuClickListener(
            private val holder: TrackActionsHolder,
            private val adapter: TrackMenuAdapter
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            holder.item?.let { adapter.onTrackClick(v, it) }
        }

    }

}
