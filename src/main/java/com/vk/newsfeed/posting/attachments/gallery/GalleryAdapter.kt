/*
 * Shows gallery entries in a RecyclerView, with an optional camera header at position 0 that
 * shifts every entry index by one. Selection is not kept here but in the AttachmentSource2 passed
 * in. Each tap toggles the entry there, redraws all rows so the selection numbers renumber, and
 * reports the new selected count to the AttachCountListener.
 */
package com.vk.newsfeed.posting.attachments.gallery

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.vk.attachpicker.AttachmentSource2
import com.vk.attachpicker.adapter.CameraClickListener
import com.vk.attachpicker.adapter.CameraHeaderFactory
import com.vk.attachpicker.widget.AttachCountListener
import com.vk.attachpicker.widget.GalleryItemView
import com.vk.mediastore.MediaStoreEntry
import java.util.ArrayList

/**
 * The gallery's grid: the camera buttons as a header row (when shown), then the entries. A tap on
 * an entry selects it or takes it out of the selection; a long tap opens its preview.
 */
class GalleryAdapter(
        private val source: AttachmentSource2,
        private val listener: GalleryAdapterListener,
        private val spanCount: Int,
        private val countListener: AttachCountListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface GalleryAdapterListener : CameraClickListener {
        /** A long tap on the entry at this adapter position (the header counted). */
        fun onItemLongClick(position: Int)
    }

    /**
     * This list is private: setItems replaces its contents, and getMediaEntries hands out a fresh
     * copy rather than this list.
     */
    private val entries = ArrayList<MediaStoreEntry>()
    private var showHeader = false

    fun setShowHeader(show: Boolean) {
        showHeader = show
        notifyDataSetChanged()
    }

    fun setItems(items: List<MediaStoreEntry>) {
        entries.clear()
        entries.addAll(items)
        notifyDataSetChanged()
    }

    fun hasHeader() = showHeader

    /**
     * Adapter positions and entry indices differ by this count. For example, with the header
     * shown, position 5 binds entries[4].
     */
    fun getHeaderCount() = if (showHeader) 1 else 0

    fun getEntry(index: Int): MediaStoreEntry = entries[index]

    fun getMediaEntries(): ArrayList<MediaStoreEntry> = ArrayList(entries)

    override fun getItemCount() = entries.size + getHeaderCount()

    /**
     * Type 0 is the camera header and type 1 an entry, and onCreateViewHolder branches on these
     * same two values.
     */
    override fun getItemViewType(position: Int) = if (position < getHeaderCount()) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            return CameraHeaderFactory().createHeader(parent.context, listener)
        }
        val view = GalleryItemView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return EntryHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EntryHolder) {
            val entry = entries[position - getHeaderCount()]
            holder.view.visibility = View.VISIBLE
            // With GalleryPresenter as the source, the number is the entry's 1-based place in pick
            // order. It is 0 when the entry is not picked, because indexOf gives -1.
            holder.view.bind(entry, source.getSelectionNumber(entry))
        }
    }

    private inner class EntryHolder(val view: GalleryItemView) : RecyclerView.ViewHolder(view) {
        init {
            view.setOnClickListener {
                // A view with no entry bound yet ignores the tap.
                val entry = view.storeEntry ?: return@setOnClickListener
                source.toggleSelection(entry)
                // The whole list is redrawn, not one row, because removing a pick renumbers every
                // later pick. For example, with picks A, B, C, tapping B leaves A, C, and C's
                // badge goes from 3 to 2.
                notifyDataSetChanged()
                countListener.onAttachCountChanged(source.getSelectedEntries().size)
            }
            view.setOnLongClickListener {
                // adapterPosition counts the header, so the listener gets a position, not an entry
                // index.
                listener.onItemLongClick(adapterPosition)
                true
            }
        }
    }
}
