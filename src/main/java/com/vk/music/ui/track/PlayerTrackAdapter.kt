/*
 * Binds player tracks to TrackItemHolder rows, with stable ids taken from each track's unique id.
 * Each new holder gets two listeners, one on the whole row and one on its menu button. Both read
 * the holder's bound item at click time and forward it, with the clicked view, to the matching
 * callback.
 */
package com.vk.music.ui.track

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.vk.music.ui.base.BaseMusicAdapter
import com.renrero.next.audio.player.PlayerTrack

class PlayerTrackAdapter(private val onTrackClick: (View, PlayerTrack) -> Unit, private val onTrackAction: (View, PlayerTrack) -> Unit) : BaseMusicAdapter<PlayerTrack, TrackItemHolder>() {

    init {
        // With stable ids, RecyclerView identifies rows by getItemId, so the ids returned there
        // must be distinct for different tracks.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long = getItem(position).getUniqueId()

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): TrackItemHolder {
        val holder = TrackItemHolder(parent)
        holder.itemView.setOnClickListener(PlayerTrackClickListener(holder, this))
        holder.getMenuButton().setOnClickListener(PlayerTrackActionListener(holder, this))
        return holder
    }

    class PlayerTrackActionListener(
            private val holder: TrackItemHolder,
            private val adapter: PlayerTrackAdapter
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // The bound item is cast to PlayerTrack, and a holder with no item is skipped.
            holder.item?.let { adapter.onTrackAction(v, (it as PlayerTrack)) }
        }

    }

    class PlayerTrackClickListener(
            private val holder: TrackItemHolder,
            private val adapter: PlayerTrackAdapter
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            holder.item?.let { adapter.onTrackClick(v, (it as PlayerTrack)) }
        }

    }

}
