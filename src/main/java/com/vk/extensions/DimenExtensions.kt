package com.vk.extensions

import android.content.res.Resources

object DimenExtensions {

    /** Density-independent pixels to whole pixels, rounded. */
    @JvmStatic
    fun dpToPx(res: Resources, dp: Float): Int = Math.round(dp * res.displayMetrics.density)
}
