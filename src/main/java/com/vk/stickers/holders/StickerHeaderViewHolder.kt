package com.vk.stickers.holders

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.stickers.items.StickerHeaderRecyclerItem

/**
 * A section's title in the stickers keyboard: favorites, recent, or a pack's name.
 */
class StickerHeaderViewHolder(context: Context) : RecyclerView.ViewHolder(TextView(context).apply {
    setPadding(Screen.dp(12), Screen.dp(12), Screen.dp(12), Screen.dp(4))
    setTextColor(0xFF828282.toInt())
}) {

    fun setItem(item: StickerHeaderRecyclerItem) {
        (itemView as TextView).text = item.title
    }
}
