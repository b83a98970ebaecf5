/*
 * Binds video attachments into list rows with a preview image, title, duration and a pluralized
 * view count. The delegate accepts only simple items wrapping an AttachVideo. Each holder sets its
 * row and options click listeners once; they read the video stored by the latest bind, so a
 * recycled holder reports the video it currently shows.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.inflateLayout
import com.vk.extensions.wrapClickListener
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.ui.UiResources
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem
import com.vk.im.ui.formatters.DurationFormatter
import com.vk.im.ui.views.FrescoImageView
import com.vk.im.ui.views.adapter.AttachListItem
import com.vk.im.ui.views.adapter.ItemAdapterDelegate
import com.vk.im.ui.views.adapter.ItemViewHolder

class VideoAttachDelegate2 : ItemAdapterDelegate<SimpleAttachListItem>() {

    /**
     * Shared by every holder this delegate creates.
     */
    private val durationFormatter = DurationFormatter()

    /**
     * Read when a click happens, so it may be set after holders exist.
     */
    var listener: VideoAttachDelegate? = null

    override fun onCreateViewHolder(parent: ViewGroup): ItemViewHolder<SimpleAttachListItem> {
        val view = parent.inflateLayout(UiResources.Layout2.vkim_history_attach_video, false)
        return VideoViewHolder(view)
    }

    override fun isForItem(item: AttachListItem): Boolean = item is SimpleAttachListItem && item.attach.attach is AttachVideo

    inner class VideoViewHolder(view: View) : ItemViewHolder<SimpleAttachListItem>(view) {

        /**
         * Null until the first bind, so clicks before then are ignored.
         */
        private var video: AttachVideo? = null

        private val imageView: FrescoImageView = view.findViewById(UiResources.id.image)

        private val durationView: TextView = view.findViewById(UiResources.id.duration)

        private val titleView: TextView = view.findViewById(UiResources.id.title)

        private val infoView: TextView = view.findViewById(UiResources.id.info)

        private val optionsView: View = view.findViewById(UiResources.id.options)

        /**
         * Listeners are attached once per holder, not per bind; they read video and listener when
         * clicked.
         */
        init {
            view.setOnClickListener(wrapClickListener(View.OnClickListener {
                video?.let { video -> listener?.onItemClick(video) }
            }))
            optionsView.setOnClickListener(wrapClickListener(View.OnClickListener {
                video?.let { video -> listener?.onOptionsClick(optionsView, video) }
            }))
        }

        override fun bind(item: SimpleAttachListItem) {
            // isForItem has already ensured that this cast succeeds.
            this.video = item.attach.attach as AttachVideo

            video?.let { video ->
                this.imageView.setRemoteImage(video.imageList)
                this.titleView.text = video.title
                this.durationView.text = durationFormatter.format(video.duration)
                // views picks the plural form and also fills the number into the text.
                this.infoView.text = infoView.resources.getQuantityString(UiResources.plurals.vkim_history_attaches_video_views, video.views, video.views)
            }
        }
    }
}
