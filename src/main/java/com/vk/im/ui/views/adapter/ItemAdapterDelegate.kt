package com.vk.im.ui.views.adapter

import android.view.ViewGroup

/**
 * Makes the rows for the items it is for (one kind of item of a mixed list)
 */
abstract class ItemAdapterDelegate<T : AttachListItem> {
    abstract fun isForItem(item: AttachListItem): Boolean

    abstract fun onCreateViewHolder(parent: ViewGroup): ItemViewHolder<T>
}
