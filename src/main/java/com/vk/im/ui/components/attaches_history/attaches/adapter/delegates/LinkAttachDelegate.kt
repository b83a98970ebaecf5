/*
 * Binds link attachments into list rows with an optional image, title, URL and a one-letter label
 * taken from the URL's host. The delegate accepts only simple items wrapping an AttachLink. Each
 * bind sets a listener that passes that link to the current listener.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.inflateLayout
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.ui.R as UiResources
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem
import com.vk.im.ui.views.FrescoImageView
import com.vk.im.ui.views.adapter.AttachListItem
import com.vk.im.ui.views.adapter.ItemAdapterDelegate
import com.vk.im.ui.views.adapter.ItemViewHolder

class LinkAttachDelegate : ItemAdapterDelegate<SimpleAttachListItem>() {

    var listener: LinkAttachListener? = null

    override fun onCreateViewHolder(parent: ViewGroup): ItemViewHolder<SimpleAttachListItem> {
        val view = parent.inflateLayout(UiResources.layout.vkim_history_attach_link, false)
        return LinkViewHolder(view)
    }

    /**
     * bind casts to AttachLink unchecked, so both conditions are required.
     */
    override fun isForItem(item: AttachListItem): Boolean = item is SimpleAttachListItem && item.attach.attach is AttachLink

    inner class LinkViewHolder(view: View) : ItemViewHolder<SimpleAttachListItem>(view) {
        private val thumbText = view.findViewById<TextView>(UiResources.id.vkim_thumb_text)
        private val imageView = view.findViewById<FrescoImageView>(UiResources.id.vkim_image)
        private val titleView = view.findViewById<TextView>(UiResources.id.vkim_title)
        private val linkView = view.findViewById<TextView>(UiResources.id.vkim_link)

        override fun bind(item: SimpleAttachListItem) {
            val link = item.attach.attach as AttachLink

            if (link.hasImages) {
                imageView.visibility = View.VISIBLE
                imageView.setRemoteImage(link.images)
            } else {
                // INVISIBLE keeps the image's space so the text does not shift.
                imageView.visibility = View.INVISIBLE
            }

            titleView.text = link.title
            linkView.text = link.url

            // The label is the host's first letter in upper case, so a host starting with "m"
            // gives "M". A null host fails the !! and an empty host fails the index; both are
            // caught, and the label stays empty.
            var thumbLabel = ""
            try {
                thumbLabel = Uri.parse(link.url).host!![0].toString().uppercase()
            } catch (e: Exception) {
                // No usable host: the label stays empty
            }
            thumbText.text = thumbLabel

            // Rebuilt on each bind so a recycled row clicks through to its current link.
            itemView.setOnClickListener(LinkClickListener(link))
        }

        private inner class LinkClickListener(private val link: AttachLink) : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onItemClick(link)
            }
        }
    }
}
