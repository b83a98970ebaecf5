package com.vk.im.engine.models

/**
 * Picks from the engine's lists.
 */
object Iterables {

    /**
     * The largest of a picture's sizes, or null when it has none.
     */
    @JvmStatic
    fun pickImage(images: List<Image>): Image? = images.maxByOrNull { it.width * it.height }
}
