/*
 * Binds a CustomImage's title, subtitle and picture into the custom image row; the picture's
 * layout width, fixed once in init, decides which image size bind loads.
 */
package com.vk.music.sections.types

import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.imageloader.view.VKImageView
import com.vk.music.dto.CustomImage
import com.vk.music.ui.base.BaseHolder
import com.renrero.next.R

/**
 * A catalogue picture with its title and subtitle; a big one (custom_image_big) shows the picture
 * larger.
 */
class ImageHolder(parent: ViewGroup, big: Boolean) : BaseHolder<CustomImage>(R.layout.music_custom_image_item, parent) {
    private val image: VKImageView = itemView.findViewById(R.id.image)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val subtitle: TextView = itemView.findViewById(R.id.subtitle)

    init {
        if (big) {
            // Screen.dp turns 96 dp into pixels, the width bind later passes to getClosestSize.
            image.layoutParams.width = Screen.dp(96)
            image.layoutParams.height = Screen.dp(96)
        }
    }

    override fun bind(item: CustomImage) {
        title.text = item.title
        subtitle.text = item.subtitle
        // A null image, or no size found, loads a null url.
        image.load(item.image?.getClosestSize(image.layoutParams.width)?.url)
    }
}
