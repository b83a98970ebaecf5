/*
 * Wraps a track holder and shows a one-based position number in the row. The number cell is left
 * empty for the track the player model reports as current.
 */
package com.vk.music.ui.track

import android.widget.TextView
import com.vk.music.model.PlayerModel
import com.vk.music.ui.base.BaseHolder
import com.vk.music.ui.base.BaseItemHolder
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack

class NumberedTrackHolder(
        holder: BaseHolder<MusicTrack>,
        private val model: PlayerModel
) : BaseItemHolder<MusicTrack>(holder) {

    private val numberView: TextView
    /**
     * Stays -1 until the first positional bind.
     */
    private var position: Int = -1

    init {
        numberView = itemView.findViewById(R.id.audio_number)
    }

    override fun bind(item: MusicTrack, position: Int) {
        // Stored before delegating, so later updateIndicator calls use this row's index.
        this.position = position
        super.bind(item, position)
    }

    override fun updateIndicator() {
        super.updateIndicator()
        val track = item
        if (track != null) {
            // For example, position 4 shows "5", unless that row's track is the current one, in
            // which case the text is cleared.
            if (track != model.getCurrentTrack()) {
                numberView.text = (position + 1).toString()
            } else {
                numberView.text = null
            }
        }
    }

    override fun bind(item: MusicTrack) {
        updateIndicator()
    }

}
