/*
 * Wraps a track holder so its checkbox shows whether the bound track is in the supplied
 * collection, and stores that checkbox in the item view's tag.
 */
package com.vk.music.ui.track

import android.widget.CheckBox
import com.vk.music.ui.base.BaseHolder
import com.vk.music.ui.base.BaseItemHolder
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack

class CheckableTrackHolder(holder: BaseHolder<MusicTrack>, private val items: Collection<MusicTrack>) : BaseItemHolder<MusicTrack>(holder) {

    private val checkBox: CheckBox = itemView.findViewById(R.id.audio_checkbox) as CheckBox

    init {
        itemView.tag = checkBox
    }

    override fun bind(track: MusicTrack) {
        checkBox.isChecked = items.contains(track)
    }

}
