/*
 * Converts dp to whole pixels by the display density. The Resources extensions and the Int
 * overload all go through DimenExtensions.dpToPx.
 */
package com.vk.extensions

import android.content.res.Resources

fun Resources.dpToPx(dp: Float): Int = DimenExtensions.dpToPx(this, dp)

fun Resources.dpToPx(dp: Int): Int = DimenExtensions.dpToPx(this, dp.toFloat())

object DimenExtensions {

    /** Density-independent pixels to whole pixels, rounded. */
    @JvmStatic
    fun dpToPx(res: Resources, dp: Float): Int = Math.round(dp * res.displayMetrics.density)
}
