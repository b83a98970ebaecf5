package com.vk.im.ui.views.sticker

import com.airbnb.lottie.LottieComposition

/**
 * Hears how a sticker's animation loads: started, loaded, or failed with a message
 */
interface StickerLoadListener {
    fun onStart()

    fun onLoaded(composition: LottieComposition)

    fun onError(message: String)
}
