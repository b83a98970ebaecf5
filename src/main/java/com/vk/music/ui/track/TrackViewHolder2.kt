/*
 * Fills a track row's thumbnail, caption, artist and duration views from a MusicTrack. Only the
 * title view is required, and each nullable view is skipped when the layout does not contain it.
 */
package com.vk.music.ui.track

import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.music.formatter.DurationFormatter
import com.vk.music.ui.base.BaseHolder
import com.vk.music.utils.MusicTextUtils
import com.vk.music.utils.MusicTextUtils2
import com.vk.music.view.ThumbsImageView
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack

class TrackViewHolder2(view: View) : BaseHolder<MusicTrack>(view) {

    /**
     * Inflates the layout with parent for its layout params but does not attach it, which is what
     * a RecyclerView holder needs.
     */
    constructor(@LayoutRes layoutRes: Int, parent: ViewGroup) : this(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))

    private val thumbView: ThumbsImageView? = view.findViewById(R.id.audio_image)
    private val titleView: TextView = view.findViewById(R.id.audio_title)
    private val artistView: TextView? = view.findViewById(R.id.audio_artist)
    private val durationView: TextView? = view.findViewById(R.id.audio_duration)
    val menuView: View? = view.findViewById(R.id.audio_menu)

    override fun bind(track: MusicTrack) = with(track) {
        thumbView?.setThumb(getThumb())
        // The podcast placeholder is set after the thumb, and tracks that are not podcasts leave
        // the placeholder unchanged.
        if (isPodcast())
            thumbView?.setPlaceholder(R.drawable.ic_podcast_24)
        titleView.context.let {
            titleView.text = MusicTextUtils.buildCaption(it, title, subtitle, R.color.caption_gray)
        }
        artistView?.text = artist
        // The styler runs after the text is set
        if (durationView != null) {
            durationView.text = DurationFormatter.format(duration)
            MusicTextUtils2.applyExplicitMark(durationView, track, R.color.caption_gray)
        }
    }
}
