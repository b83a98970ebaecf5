/*
 * Builds track list adapters whose rows show track data and a playing indicator. Row clicks and
 * menu clicks go to handlers supplied through Builder, and Builder is the only way to create the
 * adapter because the constructor is private. Each inner holder gets its click listeners first and
 * is then wrapped by the indicator holder.
 */
package com.vk.music.ui.track

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.vk.music.model.PlayerModel
import com.vk.music.ui.base.BaseHolder
import com.vk.music.ui.base.BaseMusicAdapter
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack

class TrackListAdapter2 private constructor(@LayoutRes private val layoutRes: Int, private val itemClickHandler: (View, MusicTrack) -> Unit, private val menuClickHandler: (View, MusicTrack) -> Unit, private val playbackState: PlayerModel) : BaseMusicAdapter<MusicTrack, BaseHolder<MusicTrack>>() {


    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).getUniqueId()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<MusicTrack> {
        val holder = TrackViewHolder2(layoutRes, parent)

        // The listeners read holder.item at click time and capture no track, so they stay correct
        // after a rebind. Clicks that happen before any bind are dropped.
        holder.itemView.setOnClickListener {
            val track = holder.item
            if (track != null) itemClickHandler(it, track)
        }
        // When the layout has no menu view, menuView is null and no menu listener is set.
        holder.menuView?.setOnClickListener {
            val track = holder.item
            if (track != null) menuClickHandler(it, track)
        }

        return PlayingIndicatorHolder(holder, playbackState)
    }

    class Builder(private val playbackState: PlayerModel) {
        @LayoutRes
        private var layoutRes: Int = 0
        /**
         * The defaults do nothing, so an adapter built without handlers has rows that ignore
         * clicks.
         */
        private var itemClickHandler: (View, MusicTrack) -> Unit = { _, _ ->
        }
        private var menuClickHandler: (View, MusicTrack) -> Unit = { _, _ ->
        }

        // The given id is ignored; the playlist item layout is always used
        fun setLayoutRes(@LayoutRes layoutRes: Int): Builder {
            this.layoutRes = R.layout.music_audio_item_playlist
            return this
        }

        fun setItemClickHandler(handler: (view: View, item: MusicTrack) -> Unit): Builder {
            itemClickHandler = handler
            return this
        }

        fun setMenuClickHandler(handler: (view: View, item: MusicTrack) -> Unit): Builder {
            menuClickHandler = handler
            return this
        }

        fun build(): TrackListAdapter2 {
            // If setLayoutRes is never called, the id stays 0 and build throws here.
            if (layoutRes == 0) throw IllegalArgumentException("Layout id cannot be 0")
            val menuClickHandler = menuClickHandler
            val itemClickHandler = itemClickHandler
            return TrackListAdapter2(layoutRes, menuClickHandler, itemClickHandler, playbackState)
        }

        companion object
    }
}
