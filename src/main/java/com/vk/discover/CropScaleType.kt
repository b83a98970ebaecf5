package com.vk.discover

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import com.facebook.drawee.drawable.ScalingUtils

/**
 * Scales a picture to fill its view, showing the crop's part of it (fractions of the picture:
 * left, top, right, bottom) in the middle; with no crop, the whole picture is the part.
 */
class CropScaleType(private val crop: RectF?) : ScalingUtils.AbstractScaleType() {

    override fun getTransformImpl(outTransform: Matrix, parentRect: Rect, childWidth: Int, childHeight: Int,
                                  focusX: Float, focusY: Float, scaleX: Float, scaleY: Float) {
        val part = crop ?: RectF(0f, 0f, 1f, 1f)
        val partWidth = childWidth * part.width()
        val partHeight = childHeight * part.height()
        val scale = Math.max(parentRect.width() / partWidth, parentRect.height() / partHeight)
        val dx = parentRect.left + (parentRect.width() - partWidth * scale) / 2 - childWidth * part.left * scale
        val dy = parentRect.top + (parentRect.height() - partHeight * scale) / 2 - childHeight * part.top * scale
        outTransform.setScale(scale, scale)
        outTransform.postTranslate((dx + 0.5f).toInt().toFloat(), (dy + 0.5f).toInt().toFloat())
    }
}
