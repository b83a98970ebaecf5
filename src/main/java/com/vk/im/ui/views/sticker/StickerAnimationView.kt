/*
 * Shows a sticker's Lottie animation, loaded through a StickerLoader that this view owns.
 * setEngineCallback must come before setSticker, because the loader starts no load without an
 * engine callback. It also registers a color-filter callback on every layer, and that callback
 * returns the current colorFilter field. setSticker passes the caller's listener wrapped in
 * AnimationCallback. AnimationCallback installs each loaded composition, clears any playback error
 * and then forwards the event. onDraw traps IndexOutOfBoundsException, stores it in playbackError
 * and reports it to the same listener.
 */
package com.vk.im.ui.views.sticker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.LottieValueCallback
import com.vk.analytics.eventtracking.VkTracker
import com.vk.im.engine.internal.stickers.EngineCallback
import com.vk.im.engine.models.Sticker

class StickerAnimationView : LottieAnimationView {

    private val stickerLoader = StickerLoader(this)

    private var lottieDrawable: LottieDrawable? = null
        private set

    private var colorFilter: ColorFilter? = null

    /**
     * Non-null after drawing threw. While it is set, hasLottieDrawable returns false and onDraw
     * skips drawing.
     */
    private var playbackError: IndexOutOfBoundsException? = null

    private var listener: StickerLoadListener? = null

    private constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, flags: Int) : this(context, null, 0)

    private fun clearPlaybackError() {
        playbackError = null;
    }

    fun setLottieColorFilter(colorFilter: ColorFilter?) {
        this.colorFilter = colorFilter
    }

    /**
     * KeyPath("**") matches all content, so the filter applies to every layer. Each call registers
     * one more callback.
     */
    @SuppressLint("RestrictedApi")
    fun setEngineCallback(callback: EngineCallback) {
        stickerLoader.engineCallback = callback;

        val filter = object : LottieValueCallback<ColorFilter>() {
            override fun getValue(frameInfo: LottieFrameInfo<ColorFilter>?): ColorFilter? {
                return colorFilter;
            }
        }

        @Suppress("UNCHECKED_CAST")
        addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER, filter as LottieValueCallback<Any>?)
    }

    /**
     * The listener is also kept here so onDraw can report playback errors to it.
     */
    fun setSticker(sticker: Sticker, listener: StickerLoadListener) {
        this.listener = listener;
        stickerLoader.load(sticker, AnimationCallback(listener))
    }

    /**
     * The isAnimating check keeps a running animation from restarting.
     */
    override fun playAnimation() {
        if (isAnimating().not()) {
            super.playAnimation()
        }
    }

    fun hasLottieDrawable(): Boolean {
        val drawable = drawable

        return (drawable != null) && (drawable is LottieDrawable) && (playbackError == null)
    }

    /**
     * Clears the drawable but keeps lottieDrawable and the loader's sticker, so the next onLoaded
     * can reinstall the same drawable.
     */
    fun releaseAnimation() {
        super.cancelAnimation()
        setImageDrawable(null)
    }

    /**
     * The sticker from the loader's most recent load call, or a default Sticker if there was none.
     */
    internal val sticker: Sticker
        get() = stickerLoader.getSticker()

    fun clearLottieColorFilter() {
        colorFilter = null
    }

    override fun onDraw(canvas: Canvas?) {
        // After one IndexOutOfBoundsException, drawing stops until onLoaded clears the error. The
        // listener then gets onError.
        if (playbackError != null) return
        try {
            super.onDraw(canvas)
        } catch (e: IndexOutOfBoundsException) {
            playbackError = IndexOutOfBoundsException("Can't play lottie animation " + sticker.id)
            listener?.onError(playbackError!!.message.orEmpty())
            VkTracker.logException(playbackError!!)
        }
    }

    inner class AnimationCallback(private val delegate: StickerLoadListener) : StickerLoadListener {

        override fun onStart() {
            delegate.onStart()
        }

        /**
         * lottieDrawable is captured only on the first load, and every later composition reuses
         * that instance. setImageDrawable puts it back after releaseAnimation removed it.
         */
        override fun onLoaded(composition: LottieComposition) {
            setComposition(composition)
            if (lottieDrawable == null) {
                val drawable = getDrawable()
                lottieDrawable = if (drawable is LottieDrawable) {
                    drawable
                } else {
                    null
                }
            }

            setImageDrawable(lottieDrawable)

            // Clearing the error lets onDraw draw the new composition.
            clearPlaybackError()
            delegate.onLoaded(composition)
        }

        override fun onError(message: String) {
            delegate.onError(message)
        }
    }


}
