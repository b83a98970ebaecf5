/*
 * The frame is measured as usual first, then measured again with an exact height only when the
 * first pass came out too short; a ratio of zero or below, which is the start value, keeps the
 * frame's own height.
 */
package com.vk.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A frame at least as tall as its width over the ratio (width / height) it is given.
 */
class FrameLayoutMinRatio @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var ratio = 0f

    fun setRatio(ratio: Float) {
        if (this.ratio != ratio) {
            this.ratio = ratio
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (ratio > 0f) {
            // For example, a width of 300 with a ratio of 1.5 gives a minimum height of 200.
            val minHeight = (measuredWidth / ratio).toInt()
            if (measuredHeight < minHeight) {
                super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(minHeight, View.MeasureSpec.EXACTLY))
            }
        }
    }
}
