/*
 * Shows a post's attachments as a wrapping row of document thumbnails on a FlowLayout. The list
 * arrives through setAttachments, or through bindItem with an AttachmentListItem. Each bind or
 * setAttachments call runs rebuild, which returns every current thumbnail holder to the pool and
 * then takes one per attachment again. Holders come from AttachHolderPool, whose factory builds
 * DocThumbHolder views against this layout.
 */
package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.DimenExtensions
import com.vk.im.ui.utils.pool.ObjectPool
import com.vk.newsfeed.holders.NewsEntryHolder
import com.vk.newsfeed.items.AttachmentListItem
import com.renrero.next.R
import com.renrero.next.ui.FlowLayout
import com.renrero.next.ui.entries.AttachmentState

class AttachmentsFlowHolder(parent: ViewGroup) : NewsEntryHolder<NewsEntry>(createLayout(parent), parent) {

    private val layout = itemView.findViewById(R.id.attach) as FlowLayout

    private val pool = AttachHolderPool(layout)

    /**
     * Holds one slot per attachment, in the same order, including null where the pool could not
     * create a holder.
     */
    private val holders = ArrayList<DocThumbHolder?>(10)
    private var attachments: List<Attachment>? = null

    init {
        val sidePadding = resources.getDimensionPixelOffset(R.dimen.post_side_padding)
        val verticalPadding = DimenExtensions.dpToPx(resources,8f)
        layout.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding)
        layout.clipToPadding = false
    }

    private fun rebuild(entry: NewsEntry?) {
        // Views are detached before their holders go back to the pool, so a holder reused below is
        // no longer attached here.
        layout.removeAllViews()

        for (holder in holders) {
            pool.release(holder)
        }
        holders.clear()

        val attachments = attachments
        if (attachments != null){
            val cnt = attachments.size
            for (i in 0 until cnt){
                val holder = pool.acquire()
                holders.add(holder)

                // A null holder keeps its slot in holders but adds no view.
                holder ?: continue
                layout.addView(holder.itemView)
                holder.bindAttachment(entry, attachments[i])
            }
        }
    }

    override fun bind(item: NewsEntry?) {
        rebuild(item)
    }

    fun setAttachments(attachments: List<Attachment>?) {
        this.attachments = attachments
        rebuild(null)
    }

    override fun bindItem(item: AttachmentState){
        if (item is AttachmentListItem) {
            // The list is stored before the base call, so it is in place whenever rebuild next
            // runs.
            attachments = item.attachments
        }
        super.bindItem(item)
    }

    class AttachHolderPool(viewGroup: ViewGroup): ObjectPool<DocThumbHolder>(DocThumbHolder.DocThumbFactory(viewGroup))

    companion object {

        /**
         * Lives in the companion because it is called in the superclass constructor argument,
         * where no instance member exists yet.
         */
        private fun createLayout(parent: ViewGroup): FlowLayout {
            val layout = FlowLayout(parent.context)
            layout.id = R.id.attach
            return layout
        }
    }
}
