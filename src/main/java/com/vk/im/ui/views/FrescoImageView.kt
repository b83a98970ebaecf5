package com.vk.im.ui.views

import android.content.Context
import android.util.AttributeSet
import com.vk.im.engine.models.Image
import com.vk.imageloader.view.VKImageView

/**
 * An image of the IM screens loaded from the server through the app's image pipeline
 */
class FrescoImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VKImageView(context, attrs) {

    fun setRemoteImage(url: String?) {
        if (url.isNullOrEmpty()) clear() else load(url)
    }

    /** Of several sizes, the largest. */
    fun setRemoteImage(images: List<Image>) {
        setRemoteImage(images.maxByOrNull { it.width * it.height }?.url)
    }
}
