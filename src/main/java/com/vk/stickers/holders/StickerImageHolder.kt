/*
 * Shows one sticker as a square, padded image cell. setItem dims stickers that are not allowed,
 * tags the view with the sticker id and starts loading the image at the keyboard size. A tap
 * reports the sticker id, pack and ref to the listener, and long presses are consumed.
 */
package com.vk.stickers.holders

import android.content.Context
import android.support.v7.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.extensions.setClickActionSafe
import com.vk.stickers.StickerConfig
import com.vk.stickers.StickerResources
import com.vk.stickers.listeners.KeyboardListener
import com.vk.stickers.items.StickerRecyclerItem
import com.vk.stickers.views.VKStickerCachedImageView
import com.renrero.next.stickers.StickersMod

class StickerImageHolder(context: Context, keyboardListener: KeyboardListener?) :
        RecyclerView.ViewHolder(object : VKStickerCachedImageView(context) {

            /**
             * Returning false lets the view apply its alpha without an offscreen layer, which is
             * cheaper when the dimmed alpha is used.
             */
            override fun hasOverlappingRendering(): Boolean {
                return false
            }

        }) {

    private var item: StickerRecyclerItem? = null

    init {
        val padding = Screen.dp(8)
        itemView.setPadding(padding, padding, padding, padding)
        (itemView as VKStickerCachedImageView).setAspectRatio(1f)
        itemView.setClickActionSafe {
            // A tap before a non-null item is bound throws, and a bound item with no sticker
            // throws as well.
            val current = item ?: throw UninitializedPropertyAccessException("lateinit property item has not been initialized")
            keyboardListener?.onStickerClick(current.sticker!!.id, current.pack, current.ref)
        }
        // Returning true consumes the long press so that nothing else handles it.
        itemView.setOnLongClickListener { true }
    }

    fun setItem(stickerItem: StickerRecyclerItem?) {
        item = stickerItem
        if (stickerItem == null) return
        // A sticker that is not allowed is drawn at 30% opacity; allowed ones are reset to full
        // opacity because holders are recycled.
        if (item!!.sticker!!.isAllowed) {
            itemView.setAlpha(1f)
        } else {
            itemView.setAlpha(0.3f)
        }
        itemView.setTag(StickerResources.Id.id, item!!.sticker!!.id)
        StickersMod.load(itemView as VKStickerCachedImageView, item!!.sticker!!, StickerConfig.keyboardImageSize)
    }
}
