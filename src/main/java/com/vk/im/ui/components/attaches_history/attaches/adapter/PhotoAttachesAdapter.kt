/*
 * Builds the photos history list on AttachesAdapterBase from a photo delegate and a loading row
 * delegate. The photo delegate takes items wrapping an AttachImage, shows each as a square
 * FrescoImageView of its image list, and reports taps by position to the listener set with
 * setOnPhotoClick.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter

import android.view.ViewGroup
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.LoadingAttachDelegate
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem
import com.vk.im.ui.views.FrescoImageView
import com.vk.im.ui.views.adapter.AttachListItem
import com.vk.im.ui.views.adapter.ItemAdapterDelegate
import com.vk.im.ui.views.adapter.ItemViewHolder
import com.vk.im.ui.views.adapters.AttachesAdapterBase

/**
 * The photos tab's list: a square thumbnail per photo, a tap tells its position
 */
class PhotoAttachesAdapter private constructor(private val photos: PhotoDelegate) : AttachesAdapterBase(photos, LoadingAttachDelegate()) {
    constructor() : this(PhotoDelegate())

    fun setOnPhotoClick(listener: (Int) -> Unit) {
        photos.listener = listener
    }

    private class PhotoDelegate : ItemAdapterDelegate<SimpleAttachListItem>() {
        var listener: ((Int) -> Unit)? = null

        /**
         * Other attach types go to other delegates; the cast in bind relies on this check.
         */
        override fun isForItem(item: AttachListItem) = item is SimpleAttachListItem && item.attach.attach is AttachImage

        override fun onCreateViewHolder(parent: ViewGroup): ItemViewHolder<SimpleAttachListItem> {
            // One dimension sets both width and height, so each cell is a square of that many
            // pixels.
            val size = parent.resources.getDimensionPixelSize(R.dimen.vkim_history_attach_photo_size)
            val view = FrescoImageView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(size, size) }
            return object : ItemViewHolder<SimpleAttachListItem>(view) {
                init {
                    // The listener is read on each tap, so one set after the holder was made still
                    // gets taps.
                    view.setOnClickListener { listener?.invoke(adapterPosition) }
                }

                override fun bind(item: SimpleAttachListItem) {
                    view.setRemoteImage((item.attach.attach as AttachImage).imageList)
                }
            }
        }
    }
}
