package com.vk.imageloader.postprocessors

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.facebook.imagepipeline.request.BasePostprocessor
import com.facebook.imagepipeline.request.Postprocessor

object ImagePostprocessors {
    /** Turns a picture grey, for content that shows only as a placeholder until the user allows it. */
    @JvmField
    val PLACEHOLDER: Postprocessor = object : BasePostprocessor() {
        override fun process(bitmap: Bitmap) {
            val paint = Paint().apply { colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) }) }
            Canvas(bitmap).drawBitmap(bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false), 0f, 0f, paint)
        }
    }
}
