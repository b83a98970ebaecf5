package com.vk.im.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.vk.dto.common.ImageSize
import com.vk.im.engine.models.Image
import com.vk.imageloader.view.VKImageView

/**
 * An image of the IM screens loaded from the server through the app's image pipeline
 */
class FrescoImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VKImageView(context, attrs) {

    fun setRemoteImage(url: String?) {
        if (url.isNullOrEmpty()) clear() else load(url)
    }

    /** Of the sizes of a picture, the one closest to the view's width (the largest before layout). */
    @JvmName("setRemoteImageSizes")
    fun setRemoteImage(sizes: List<ImageSize>?) {
        if (sizes == null) return clear()
        val best = if (width > 0) sizes.minByOrNull { Math.abs(it.width - width) } else sizes.maxByOrNull { it.width }
        setRemoteImage(best?.url)
    }

    /** A picture of the device's own, of its sizes the one to show; null shows none. */
    fun setLocalImage(size: ImageSize?) {
        if (size == null) clear() else load(size.url)
    }

    fun setPlaceholder(resId: Int) {
        setPlaceholderImage(resId)
    }

    /** What shows while the picture loads. */
    fun setPlaceholder(drawable: Drawable) {
        setPlaceholderImage(drawable)
    }

    /** Of several sizes, the largest. */
    fun setRemoteImage(images: List<Image>) {
        setRemoteImage(images.maxByOrNull { it.width * it.height }?.url)
    }
}
