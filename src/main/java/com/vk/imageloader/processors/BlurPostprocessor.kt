package com.vk.imageloader.processors

import android.graphics.Bitmap
import android.graphics.Canvas
import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter
import com.facebook.imagepipeline.request.BasePostprocessor

/** Blurs a picture by radius (px) and covers it with the given (translucent) colour. */
class BlurPostprocessor(private val radius: Int, private val color: Int) : BasePostprocessor() {
    override fun process(bitmap: Bitmap) {
        IterativeBoxBlurFilter.boxBlurBitmapInPlace(bitmap, 3, Math.max(1, radius))
        Canvas(bitmap).drawColor(color)
    }
}
