/*
 * Binds a StatItem to a row that shows its name and value. The row gets a highlight background
 * when isHighlighted is true.
 */
package com.vk.stories.holders

import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.findViewNoClick
import com.vk.stories.members.StatItem
import com.renrero.next.R
import com.renrero.next.ui.holder.BaseViewHolder

class StoryStatHolder(group: ViewGroup) : BaseViewHolder<Any>(R.layout.item_story_stat, group) {
    private val nameView = itemView.findViewNoClick(R.id.name) as TextView
    private val valueView = itemView.findViewNoClick(R.id.value) as TextView

    override fun bind(item: Any?) {
        // A null item clears both texts and removes the background.
        val stat = item as StatItem?

        nameView.text = stat?.name
        valueView.text = stat?.value

        // The background is set to null when the item is not highlighted, so a recycled row does
        // not keep an earlier highlight.
        itemView.background = if (stat?.isHighlighted == true) ContextCompat.getDrawable(context, R.drawable.bg_story_stat_item) else null
    }
}
