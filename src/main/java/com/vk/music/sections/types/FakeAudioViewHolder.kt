/*
 * The public constructor inflates the playlist track row, the middle one wraps it in a
 * PlayingIndicatorHolder over the section view's trackList, and the primary one keeps both. The
 * holder itself is bound to the Section, while trackHolder is bound to the one track taken from
 * it. The click and menu listeners read both at tap time.
 */
package com.vk.music.sections.types

import android.view.ViewGroup
import com.vk.music.dto.Section
import com.vk.music.fragment.menu.ActionsBottomSheet
import com.vk.music.sections.SectionsView2
import com.vk.music.ui.base.BaseHolder
import com.vk.music.ui.track.PlayingIndicatorHolder
import com.vk.music.ui.track.TrackViewHolder2
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack

/**
 * One track of an audios_list section shown as a row of its own (the section's tracks, at
 * trackIndex): a touch plays the section from it, its menu is the track menu.
 */
class FakeAudioViewHolder private constructor(
        private val track: TrackViewHolder2,
        private val trackHolder: PlayingIndicatorHolder,
        sectionsView: SectionsView2,
        listener: ActionsBottomSheet.ActionListener<MusicTrack>
) : BaseHolder<Section>(track.itemView) {

    constructor(parent: ViewGroup, sectionsView: SectionsView2, listener: ActionsBottomSheet.ActionListener<MusicTrack>) :
            this(TrackViewHolder2(R.layout.music_audio_item_playlist, parent), sectionsView, listener)

    private constructor(track: TrackViewHolder2, sectionsView: SectionsView2, listener: ActionsBottomSheet.ActionListener<MusicTrack>) :
            this(track, PlayingIndicatorHolder(track, sectionsView.trackList), sectionsView, listener)

    init {
        itemView.setOnClickListener {
            val section = item
            val current = trackHolder.item
            // The touch does nothing until both the section and its track are bound.
            if (section != null && current != null) sectionsView.showTrack(section, current, false)
        }
        track.menuView?.setOnClickListener { v ->
            trackHolder.item?.let { SectionAdapter.showMenu(sectionsView, listener, v.context, it) }
        }
    }

    override fun bind(item: Section) {
        // getOrNull: with no tracks list, or an index past its end such as trackIndex 3 of 3
        // tracks, nothing is bound.
        item.tracks?.getOrNull(item.trackIndex)?.let { trackHolder.bind(it, adapterPosition) }
    }

    fun refreshTrack() {
        // Redraws the playing indicator only, without binding the row again.
        trackHolder.updateIndicator()
    }
}
