package com.vk.im.ui.views.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A list row that shows one item of its delegate's kind
 */
abstract class ItemViewHolder<T : AttachListItem>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T)
}
