/*
 * Builds one row per image, each padded 16 dp at its start and end. A tap on a row calls
 * onImageClick with the tapped view and the image bound to that holder.
 */
package com.vk.music.ui.images

import android.view.View
import android.view.ViewGroup

import com.vk.core.util.Screen
import com.vk.music.dto.CustomImage
import com.vk.music.sections.types.ImageHolder
import com.vk.music.ui.base.BaseMusicAdapter

class ImageAdapter(private val onImageClick: (View, CustomImage) -> Unit) : BaseMusicAdapter<CustomImage, ImageHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val holder = ImageHolder(parent, false)
        holder.itemView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // The item is read when the tap happens, so a recycled holder reports the image it
                // shows now; a tap on a holder with no item is ignored.
                val customImage = holder.item
                if (customImage != null) {
                    onImageClick.invoke(v, customImage)
                }
            }
        })
        holder.itemView.setPaddingRelative(Screen.dp(16), 0, Screen.dp(16), 0)
        return holder
    }

}
