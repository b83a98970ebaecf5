/*
 * Shows tracks in one of three layouts, chosen by the section string given at construction, with
 * stable ids taken from each track's unique id. Every holder is a TrackViewHolder2 wrapped in a
 * PlayingIndicatorHolder. Sections other than "playlist" also add a NumberedTrackHolder between
 * the two. Clicks on the whole row go to onTrackAction, and clicks on the menu view, when the
 * layout has one, go to onTrackClick. Both listeners read the bound item at click time.
 */
package com.vk.music.ui.track

import android.support.annotation.ColorRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.music.model.PlayerModel
import com.vk.music.ui.base.BaseHolder
import com.vk.music.ui.base.BaseMusicAdapter
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack

class TrackListAdapter(
        private val section: String,
        private val model: PlayerModel,
        private val onTrackClick: (View, MusicTrack) -> Unit,
        private val onTrackAction: (View, MusicTrack) -> Unit
) : BaseMusicAdapter<MusicTrack, BaseHolder<MusicTrack>>() {

    init {
        setHasStableIds(true)
    }

    private fun createTrackHolder(v: View): BaseHolder<MusicTrack> {
        val trackHolder = TrackViewHolder2(v)
        // menuView can be null for a layout without it, and then no listener is attached.
        trackHolder.menuView?.setOnClickListener(TrackClickListener(trackHolder, this))
        return trackHolder
    }

    private fun wrapWithNumber(holder: BaseHolder<MusicTrack>): BaseHolder<MusicTrack> = NumberedTrackHolder(holder, model)

    /**
     * This is always the outermost wrapper; the color resource sets the indicator's tint for the
     * section.
     */
    private fun wrapWithDrawable(holder: BaseHolder<MusicTrack>, @ColorRes colorRes: Int): BaseHolder<MusicTrack> = PlayingIndicatorHolder(holder, model, colorRes)

    override fun getItemId(position: Int): Long = getItem(position).getUniqueId()

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): BaseHolder<MusicTrack> {
        val inflater = LayoutInflater.from(parent.context)
        // The section is fixed per adapter and the view type is ignored, so all holders share one
        // layout. "playlist" gets white indicators and no numbers. "main_only" and "main_feat" get
        // the single-artist layout, and any other value gets the multiple-artists layout; both of
        // these are numbered with blue indicators.
        val holder = when (section) {
            "playlist" -> {
                val v = inflater.inflate(R.layout.music_audio_item_playlist, parent, false)
                wrapWithDrawable(createTrackHolder(v), R.color.music_playing_drawable_rect_white)
            }
            "main_only", "main_feat" -> {
                val v = inflater.inflate(R.layout.music_audio_item_album_single_artist, parent, false)
                wrapWithDrawable(wrapWithNumber(createTrackHolder(v)), R.color.music_playing_drawable_rect_blue)
            }
            else -> {
                val v = inflater.inflate(R.layout.music_audio_item_album_multiple_artists_vertical, parent, false)
                wrapWithDrawable(wrapWithNumber(createTrackHolder(v)), R.color.music_playing_drawable_rect_blue)
            }
        }
        // The listener is set on the outermost holder's itemView and reads that holder's item.
        holder.itemView.setOnClickListener(TrackActionClickListener(holder, this))
        return holder
    }

    class TrackActionClickListener(
            private val holder: BaseHolder<MusicTrack>,
            private val adapter: TrackListAdapter
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            holder.item?.let { adapter.onTrackAction(v, it) }
        }

    }

    class TrackClickListener(
            val holder: TrackViewHolder2,
            val adapter: TrackListAdapter
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            holder.item?.let { adapter.onTrackClick(v, it) }
        }

    }

}
