/*
 * Shows a sticker's static image through Fresco, at exactly the size the parent gives the view. No
 * image request is built until the first onMeasure. That pass picks the sticker image closest to
 * the measured size and asks Fresco to resize the decode to those dimensions. After that,
 * updateSticker loads new stickers right away and skips stickers equal to the current one.
 * setSticker stores a sticker without loading it.
 */
package com.vk.im.ui.views.sticker

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.GenericDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.vk.im.engine.models.Sticker
import com.vk.imageloader.ImageLoaderManager

class StickerDraweeView : GenericDraweeView {

    private val controllerBuilder = ImageLoaderManager.INSTANCE.draweeDefaults

    /**
     * Stays false until the first onMeasure, and updateImage does nothing before then.
     */
    private var measured = false

    private var sticker: Sticker = Sticker()

    private constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, flags: Int) : this(context, attrs, defStyle)

    private fun updateImage() {
        if (!measured) return
        // If no image fits, the current controller and image stay in place.
        val closestImage = sticker.images.findClosest(measuredWidth, measuredHeight) ?: return
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(closestImage.url))
                .setResizeOptions(ResizeOptions.forDimensions(measuredWidth, measuredHeight))
                .build()
        // Passing the current controller lets the builder reuse it rather than create a new one.
        controller = controllerBuilder.reset().setOldController(controller).setImageRequest(imageRequest).build()
    }

    fun updateSticker(sticker: Sticker) {
        // Equality follows Sticker's equals, so an equal sticker starts no new request.
        if (this.sticker == sticker) return
        this.sticker = sticker
        if (measured) {
            updateImage()
        }
    }

    fun getFadeDuration(): Int {
        return hierarchy.fadeDuration
    }

    internal fun getSticker(): Sticker {
        return this.sticker
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val parentWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val parentHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        // Both dimensions must be EXACTLY. A wrap_content size arrives as AT_MOST and throws.
        if (widthMode != View.MeasureSpec.EXACTLY || heightMode != View.MeasureSpec.EXACTLY) {
            throw UnsupportedOperationException("View supports only EXACTLY")
        }
        setMeasuredDimension(parentWidth, parentHeight)

        // Only the first measure pass loads an image, so later size changes don't pick a different
        // image.
        if (!measured) {
            measured = true

            updateImage()
        }
    }

    fun setFadeDuration(durationMs: Int) {
        hierarchy.fadeDuration = durationMs
    }

    fun setPlaceholder(drawable: Drawable?) {
        hierarchy.setPlaceholderImage(drawable)
    }

    internal fun setSticker(sticker: Sticker) {
        this.sticker = sticker
    }

}
