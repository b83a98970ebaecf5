/*
 * Adds an animated bars indicator to a track holder, shown only on the row whose track equals the
 * player model's current track. The indicator is refreshed on bind, on every attach to a window
 * and whenever updateIndicator runs, and it reads the player model each time instead of caching
 * its state.
 */
package com.vk.music.ui.track

import android.support.annotation.ColorRes
import android.view.View
import android.widget.ImageView
import com.vk.core.drawable.bars.BarsDrawableBuilder
import com.vk.core.util.ResourceHelper
import com.vk.music.model.PlayerModel
import com.vk.music.ui.base.BaseHolder
import com.vk.music.ui.base.BaseItemHolder
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack

class PlayingIndicatorHolder(
        holder: BaseHolder<MusicTrack>,
        private val playerModel: PlayerModel,
        @param:ColorRes private val highlightColor: Int = R.color.music_playing_drawable_rect_white
) : BaseItemHolder<MusicTrack>(holder), View.OnAttachStateChangeListener {

    private val playingIndicator: ImageView

    init {

        // Registering this listener makes a recycled row re-sync on attach, because playback may
        // have changed while the row was off-screen.
        itemView.addOnAttachStateChangeListener(this)
        this.playingIndicator = itemView.findViewById(R.id.audio_playing_indicator)

        playingIndicator.setImageDrawable(BarsDrawableBuilder(ResourceHelper.getInstance(itemView))
                .setRectCount(R.integer.music_playing_drawable_rect_count)
                .setRectWidth(R.dimen.music_playing_drawable_rect_width)
                .setRectHeight(R.dimen.music_playing_drawable_rect_height)
                .setRectMinHeight(R.dimen.music_playing_drawable_rect_min_height)
                .setRectColor(highlightColor)
                .setRectGap(R.dimen.music_playing_drawable_gap)
                .build())
    }

    override fun updateIndicator() {
        super.updateIndicator()

        val track = item
        // With no bound track nothing changes, so the indicator keeps its last state.
        if (track != null) {
            if (track != playerModel.getCurrentTrack()) {
                playingIndicator.visibility = View.GONE
                playingIndicator.isActivated = false
            } else {
                playingIndicator.visibility = View.VISIBLE
                // Activation follows playing versus paused, so a paused current track stays
                // visible but not activated.
                playingIndicator.isActivated = playerModel.isPlaying()
            }
        }
    }

    override fun bind(track: MusicTrack) {
        updateIndicator()
    }

    override fun onViewAttachedToWindow(v: View) {
        updateIndicator()
    }

    override fun onViewDetachedFromWindow(v: View) {

    }
}
