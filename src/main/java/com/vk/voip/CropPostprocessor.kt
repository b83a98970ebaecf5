package com.vk.voip

import android.graphics.Bitmap
import android.graphics.RectF
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory
import com.facebook.imagepipeline.request.BasePostprocessor

/** Cuts the part of a picture that the rect gives in fractions of its width and height (0..1). */
class CropPostprocessor(private val rect: RectF) : BasePostprocessor() {
    override fun process(source: Bitmap, bitmapFactory: PlatformBitmapFactory): CloseableReference<Bitmap> {
        val x = (rect.left * source.width).toInt()
        val y = (rect.top * source.height).toInt()
        val w = Math.max(1, Math.min(source.width - x, (rect.width() * source.width).toInt()))
        val h = Math.max(1, Math.min(source.height - y, (rect.height() * source.height).toInt()))
        return bitmapFactory.createBitmap(source, x, y, w, h)
    }
}
