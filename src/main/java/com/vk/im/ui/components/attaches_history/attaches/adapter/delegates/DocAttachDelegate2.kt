/*
 * Binds document attachments into list rows with a short type label, title, size and date line,
 * and an optional preview thumbnail. The delegate accepts only simple items that wrap an
 * AttachDoc, and bind relies on that check for its cast. The date format and size formatter are
 * shared by all holders. A click reports the document, the row's current adapter position and a
 * lookup for the row's type label to the listener.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.network.ServerTimeDiff
import com.vk.extensions.inflateLayout
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem
import com.vk.im.ui.formatters.FileInfoFormatter
import com.vk.im.ui.views.FrescoImageView
import com.vk.im.ui.views.adapter.AttachListItem
import com.vk.im.ui.views.adapter.ItemAdapterDelegate
import com.vk.im.ui.views.adapter.ItemViewHolder
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.min

class DocAttachDelegate2(context: Context) : ItemAdapterDelegate<SimpleAttachListItem>() {
    private val fileInfoFormatter = FileInfoFormatter(context)
    /**
     * The format uses the default locale and no fixed time zone, so a row shows something like "05
     * March 14:30" as local time.
     */
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("dd MMMM HH:mm")

    var listener: DocAttachDelegate? = null

    override fun onCreateViewHolder(parent: ViewGroup): ItemViewHolder<SimpleAttachListItem> {
        val view = parent.inflateLayout(R.layout.vkim_history_attach_doc, false)
        return DocViewHolder(view)
    }

    /**
     * Both checks must pass, because bind casts the wrapped attach to AttachDoc without testing
     * it.
     */
    override fun isForItem(item: AttachListItem): Boolean = item is SimpleAttachListItem && item.attach.attach is AttachDoc

    inner class DocViewHolder(view: View) : ItemViewHolder<SimpleAttachListItem>(view) {
        private val typeView = view.findViewById<TextView>(R.id.vkim_doc_item_type)
        private val titleView = view.findViewById<TextView>(R.id.vkim_docs_item_title)
        private val infoView = view.findViewById<TextView>(R.id.vkim_docs_item_info)
        private val thumbView = view.findViewById<FrescoImageView>(R.id.vkim_docs_item_thumb)

        override fun bind(item: SimpleAttachListItem) {
            val attach = item.attach.attach as AttachDoc
            titleView.text = attach.title
            // The label is capped at four characters: "xlsxm" becomes "xlsx", "pdf" stays "pdf",
            // and an empty extension gives an empty label.
            typeView.text = attach.extension.substring(0, min(attach.extension.length, 4))

            // The info line is the formatted size, a middle dot, then the date after
            // ServerTimeDiff.applyTimeDiff adjusts it.
            val infoBuilder = StringBuilder()
            fileInfoFormatter.format(attach.size, infoBuilder)
            infoBuilder.append(" \u00B7 ")
            infoBuilder.append(dateFormat.format(Date(ServerTimeDiff.applyTimeDiff(attach.date))))
            infoView.text = infoBuilder

            if (attach.isPreviewable) {
                thumbView.visibility = View.VISIBLE
                thumbView.setRemoteImage(attach.previewUrl)
            } else {
                // INVISIBLE rather than GONE keeps the thumbnail's space, so rows with and without
                // previews keep the same layout.
                thumbView.visibility = View.INVISIBLE
            }

            itemView.setOnClickListener(DocClickListener(attach))
        }

        private inner class DocClickListener(private val doc: AttachDoc) : View.OnClickListener {
            override fun onClick(v: View?) {
                // adapterPosition is read at click time, not at bind time; the lambda lets the
                // listener find the type label inside whatever view it is given.
                listener?.onItemClick(doc, adapterPosition, { view: View -> view.findViewById<View>(R.id.vkim_doc_item_type) })
            }
        }
    }
}
