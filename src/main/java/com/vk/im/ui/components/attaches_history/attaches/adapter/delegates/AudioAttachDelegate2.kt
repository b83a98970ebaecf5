/*
 * Binds audio attachments into list rows that show title, artist, formatted duration and a
 * play-state icon. The delegate claims only AudioAttachListItem entries, inflates the row and
 * builds one AudioViewHolder per row. Each holder builds the bars drawable for its play icon once,
 * and every bind redraws the texts and icon from the item's state. A click passes the bound item
 * to whatever listener is set at that moment.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates

import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.drawable.bars.BarsDrawableBuilder
import com.vk.core.util.ResourceHelper
import com.vk.extensions.inflateLayout
import com.vk.im.ui.UiResources
import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioAttachListItem
import com.vk.im.ui.formatters.DurationFormatter
import com.vk.im.ui.views.adapter.AttachListItem
import com.vk.im.ui.views.adapter.ItemAdapterDelegate
import com.vk.im.ui.views.adapter.ItemViewHolder

class AudioAttachDelegate2 : ItemAdapterDelegate<AudioAttachListItem>() {

    /**
     * One formatter instance is shared by every holder this delegate creates, because the holders
     * are inner classes.
     */
    private val durationFormatter = DurationFormatter()

    /**
     * Read only when a row is clicked, so it can be set or replaced after holders exist; while it
     * is null, clicks do nothing.
     */
    var listener: AudioAttachDelegate? = null

    override fun onCreateViewHolder(parent: ViewGroup): ItemViewHolder<AudioAttachListItem> {
        val view = parent.inflateLayout(UiResources.Layout2.vkim_history_attach_audio, false)
        return AudioViewHolder(view)
    }

    /**
     * This is the type check that lets bind take its item without a cast.
     */
    override fun isForItem(item: AttachListItem): Boolean = item is AudioAttachListItem

    inner class AudioViewHolder(view: View) : ItemViewHolder<AudioAttachListItem>(view) {

        private val playIcon: AppCompatImageView

        private val titleView: TextView

        private val artistView: TextView

        private val durationView: TextView

        init {
            playIcon = view.findViewById(UiResources.id.vkim_audio_play_icon)
            // The drawable is built once per holder from the size, count, gap and color resources,
            // and later binds only toggle its visibility and activated state.
            playIcon.setImageDrawable(BarsDrawableBuilder(ResourceHelper.getInstance(view))
                    .setRectCount(UiResources.integer.vkim_playing_drawable_rect_count)
                    .setRectWidth(UiResources.dimen.vkim_playing_drawable_rect_width)
                    .setRectHeight(UiResources.dimen.vkim_playing_drawable_rect_height)
                    .setRectMinHeight(UiResources.dimen.vkim_playing_drawable_rect_min_height)
                    .setRectColor(UiResources.color.vkim_playing_drawable_rect)
                    .setRectGap(UiResources.dimen.vkim_playing_drawable_rect_gap)
                    .build())

            titleView = view.findViewById(UiResources.id.vkim_title)
            artistView = view.findViewById(UiResources.id.vkim_artist)
            durationView = view.findViewById(UiResources.id.vkim_duration)
        }

        override fun bind(item: AudioAttachListItem) {
            val audio = item.attach
            titleView.text = audio.title
            artistView.text = audio.artist
            durationView.text = durationFormatter.format(audio.durationInSeconds)

            // EMPTY hides the icon; PLAYING and PAUSED both show it, and only the activated flag
            // tells them apart, so a recycled row never keeps the previous item's flag.
            when (item.state) {
                AudioAttachListItem.State.EMPTY -> playIcon.visibility = View.GONE
                AudioAttachListItem.State.PLAYING -> {
                    playIcon.visibility = View.VISIBLE
                    playIcon.isActivated = true
                }
                AudioAttachListItem.State.PAUSED -> {
                    playIcon.visibility = View.VISIBLE
                    playIcon.isActivated = false
                }
            }

            // A fresh listener capturing this item is set on every bind, so a recycled row reports
            // the item it currently shows and not an older one.
            itemView.setOnClickListener(AudioClickListener(item))
        }

        private inner class AudioClickListener(private val item: AudioAttachListItem) : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onItemClick(item)
            }
        }
    }
}
