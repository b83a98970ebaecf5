/*
 * Lists tracks for a picker and wraps each row in a checkable holder whose checkbox follows the
 * host's selected tracks. Item ids come from each track's unique id, which keeps ids stable.
 */
package com.vk.music.ui.track

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.music.attach.picker.ControllerFragment
import com.vk.music.ui.base.BaseMusicAdapter
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack

class TrackAdapter(private val hostController: ControllerFragment.ControllerHost) : BaseMusicAdapter<MusicTrack, CheckableTrackHolder>() {

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).getUniqueId()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckableTrackHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.music_audio_item5, parent, false)
        val holder = CheckableTrackHolder(
                TrackViewHolder2(view),
                hostController.selectedTracks
        )

        // A row click is forwarded to the view kept in the row's tag, if there is one, and only
        // for tracks that the host reports as attached.
        view.setOnClickListener {
            val track = holder.item
            if (track != null && hostController.isTrackAttached(track)) {
                (view.tag as? View)?.performClick()
            }
        }

        return holder
    }
}
