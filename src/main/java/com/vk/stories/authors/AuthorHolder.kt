/*
 * Shows one story author as a row with a photo and a name. A click on the row passes the item that
 * is bound at that moment to the optional callback.
 */
package com.vk.stories.authors

import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.findView
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R
import com.renrero.next.ui.holder.BaseViewHolder

class AuthorHolder(parent: ViewGroup, onItemClick: ((AuthorItem) -> (Unit))?) : BaseViewHolder<AuthorItem>(R.layout.item_story_author, parent) {
    private val photo = itemView.findView<VKImageView>(R.id.photo)
    private val name = itemView.findView<TextView>(R.id.name)

    init {
        itemView.setOnClickListener {
            // The callback reads `item` when the click happens, so a reused holder reports the
            // author it currently shows.
            onItemClick?.invoke(item)
        }
    }

    override fun bind(item: AuthorItem?) {
        name.text = item?.authorName
        photo.load(item?.imageUrl)
    }
}
