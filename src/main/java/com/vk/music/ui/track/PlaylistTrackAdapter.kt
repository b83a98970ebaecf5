/*
 * Lists playlist tracks in the music_audio_item6 layout, with stable ids taken from each track's
 * unique id. Each holder is built from the model's removed value around a base track holder. Its
 * action icon forwards the bound track to the action callback and then asks for that row to be
 * redrawn. Long clicks on rows are consumed. A Builder assembles the adapter from a model and an
 * optional callback.
 */
package com.vk.music.ui.track

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.vk.music.model.MusicPlaylistModel
import com.vk.music.ui.base.BaseMusicAdapter
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack

class PlaylistTrackAdapter(
        private val model: MusicPlaylistModel,
        private val onItemAction: (View, MusicTrack) -> Unit
) : BaseMusicAdapter<MusicTrack, TrackViewHolder>() {

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long = getItem(position).getUniqueId()

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): TrackViewHolder {
        val holder = TrackViewHolder(model.removed, TrackViewHolder2(R.layout.music_audio_item6, parent))
        holder.getActionIcon().setOnClickListener(PlaylistClickListener(holder, this))
        holder.itemView.setOnLongClickListener(PlaylistLongClickListener)
        return holder
    }

    class PlaylistClickListener(
            private val holder: TrackViewHolder,
            private val adapter: PlaylistTrackAdapter
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            holder.item?.let { adapter.onItemAction(v, it) }
            // Runs after the callback, and whether or not an item was bound, so the row at the
            // holder's bound position is rebound.
            adapter.notifyItemChanged(holder.getBoundPosition())
        }
    }

    // Consumes long clicks on playlist items
    object PlaylistLongClickListener : View.OnLongClickListener {

        /**
         * Returning true marks the long click as handled, so no further long-click handling
         * follows.
         */
        override fun onLongClick(v: View): Boolean = true

    }

    class Builder {

        /**
         * lateinit: calling build() before setModel throws an uninitialized-property exception.
         */
        private lateinit var model: MusicPlaylistModel
        /**
         * Defaults to a no-op, so setOnItemAction is optional.
         */
        private var onItemAction: (View, MusicTrack) -> Unit = { _, _ -> }

        fun setModel(model: MusicPlaylistModel): Builder {
            this.model = model
            return this
        }

        fun setOnItemAction(onItemAction: (View, MusicTrack) -> Unit): Builder {
            this.onItemAction = onItemAction
            return this
        }

        fun build(): PlaylistTrackAdapter {
            return PlaylistTrackAdapter(model, onItemAction)
        }

    }

}
