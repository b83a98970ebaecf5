/*
 * Builds a header row with one tinted icon button per action, laid out with equal weights, and
 * passes each click to the callback along with that action's id. The buttons are created once per
 * holder, and bind only toggles the chevron, so they are never rebuilt for a new track.
 */
package com.vk.music.ui.track

import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.vk.core.checkbox.TintedDrawable
import com.vk.music.fragment.menu.Action
import com.vk.music.ui.base.BaseHolder
import com.vk.music.ui.base.BaseItemHolder
import com.vk.music.view.ThumbsImageView
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack

class TrackActionsHolder(holder: BaseHolder<MusicTrack>,
                         isPodcast: Boolean,
                         actions: List<Action>,
                         onActionClick: (source: View, actionId: Int) -> Unit)
    : BaseItemHolder<MusicTrack>(holder) {

    val headerView: View = itemView.findViewById(R.id.music_bottom_actions_header)
    private val chevronView: View = itemView.findViewById(R.id.audio_chevron)

    init {
        val inflater = LayoutInflater.from(itemView.context)
        val actionsContainer = itemView.findViewById<LinearLayout>(R.id.actions_block)
        if(actionsContainer != null) {
            // The weight sum equals the action count and each button gets weight 1, so with three
            // actions each button takes a third of the width.
            actionsContainer.weightSum = actions.size.toFloat()

            actions.forEach {
                val actionView = inflater.inflate(R.layout.music_bottom_sheet_header_audio_item, actionsContainer, false) as ImageView
                actionView.setImageDrawable(TintedDrawable(ContextCompat.getDrawable(actionView.context, it.iconRes)!!,
                        ContextCompat.getColor(actionView.context, it.colorRes)))
                // The action is stored on the view so that the click listener can read its id back
                // from the clicked view's tag.
                actionView.tag = it
                actionView.setOnClickListener { onActionClick(it, (it.tag as Action).actionId) }
                actionsContainer.addView(actionView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            }
        }
        if(isPodcast) {
            (itemView.findViewById<ThumbsImageView>(R.id.audio_image)).setPlaceholder(R.drawable.ic_podcast_24)
        }
    }

    override fun bind(track: MusicTrack) {
        // INVISIBLE rather than GONE keeps the chevron's space, so the row does not shift between
        // tracks with and without an album.
        chevronView.visibility = if (track.isPodcast() || track.album != null) View.VISIBLE else View.INVISIBLE
    }
}
