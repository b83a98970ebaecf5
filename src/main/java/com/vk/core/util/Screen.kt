package com.vk.core.util

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics

/**
 * Sizes of the screen the app runs on, from the application context's display metrics.
 */
object Screen {

    private fun metrics(): DisplayMetrics = AppContextHolder.context.resources.displayMetrics

    @JvmStatic
    fun density(): Float = metrics().density

    @JvmStatic
    fun densityDpi(): Int = metrics().densityDpi

    /**
     * Density-independent pixels to whole pixels, rounded up, so that a non-zero size never
     * becomes 0.
     */
    @JvmStatic
    fun dp(dp: Int): Int = Math.ceil((dp * density()).toDouble()).toInt()

    @JvmStatic
    fun dp(dp: Float): Int = Math.ceil((dp * density()).toDouble()).toInt()

    @JvmStatic
    fun dpFloat(dp: Float): Float = dp * density()

    @JvmStatic
    fun width(): Int = metrics().widthPixels

    @JvmStatic
    fun height(): Int = metrics().heightPixels

    /**
     * The shorter side: the width the screen has in portrait.
     */
    @JvmStatic
    fun realWidth(): Int = Math.min(width(), height())

    /**
     * A tablet is a screen at least 600dp wide on its shorter side.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
