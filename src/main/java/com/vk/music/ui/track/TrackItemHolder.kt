/*
 * A track row for the player list, built from an explicit-badge holder over a layout without a
 * duration field. At construction it installs a bars drawable in the playing indicator, with its
 * count, sizes, gap and color read from resources. On bind, it compares the row's adapter position
 * with AudioFacade's current index. It shows the indicator only on that row, activating it while
 * the player state reports playback. It also picks a podcast or song placeholder for the
 * thumbnail. The menu button is exposed so the adapter can attach its listener.
 */
package com.vk.music.ui.track

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.vk.core.drawable.bars.BarsDrawableBuilder
import com.vk.core.util.ResourceHelper
import com.vk.music.ui.base.BaseItemHolder
import com.vk.music.view.ThumbsImageView
import com.renrero.next.R
import com.renrero.next.audio.AudioFacade
import com.renrero.next.audio.MusicTrack

class TrackItemHolder(
        group: ViewGroup
) : BaseItemHolder<MusicTrack>(ExplicitTrackHolder(TrackViewHolder2(R.layout.music_audio_item_no_duration, group))) {

    private val playingIndicator: ImageView = itemView.findViewById(R.id.audio_playing_indicator)
    private val image: ThumbsImageView = itemView.findViewById(R.id.audio_image)
    private val menuButton = itemView.findViewById<View>(R.id.audio_menu)

    init {
        playingIndicator.setImageDrawable(BarsDrawableBuilder(ResourceHelper.getInstance(itemView))
                .setRectCount(R.integer.music_playing_drawable_rect_count)
                .setRectWidth(R.dimen.music_playing_drawable_rect_width)
                .setRectHeight(R.dimen.music_playing_drawable_rect_height)
                .setRectMinHeight(R.dimen.music_playing_drawable_rect_min_height)
                .setRectColor(R.color.music_playing_drawable_rect_white)
                .setRectGap(R.dimen.music_playing_drawable_gap)
                .build()
        )
    }

    override fun bind(item: MusicTrack) {
        val model = AudioFacade.getPlayerState()
        // Matching is by adapter position, not by track; for example, while the current index is
        // 3, the row at position 3 shows the indicator.
        if (adapterPosition == AudioFacade.getCurrentIndex()) {
            playingIndicator.visibility = View.VISIBLE
            playingIndicator.isActivated = model.isPlaying()
        } else {
            // The view is only changed when it is not already hidden, so rows that are already
            // hidden skip redundant updates.
            if (playingIndicator.visibility != View.GONE) {
                playingIndicator.visibility = View.GONE
                playingIndicator.isActivated = false
            }
        }
        // Podcasts get the podcast placeholder, and every other track gets the song one.
        image.setPlaceholder(if (item!!.isPodcast()) R.drawable.ic_podcast_24 else R.drawable.ic_song_24)
    }

    fun getMenuButton(): View = menuButton

}
