package com.vk.imageloader.processing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.facebook.imagepipeline.request.BasePostprocessor

/**
 * A story's preview under a stories icon: darkened by a quarter so the icon reads over it.
 */
class StoryPostprocessor : BasePostprocessor() {
    override fun process(bitmap: Bitmap) {
        Canvas(bitmap).drawColor(Color.argb(64, 0, 0, 0))
    }
}
