/*
 * Draws a notification's pictures as one row of square images.
 */
package com.vk.notifications

import android.content.Context
import android.view.ViewGroup
import com.facebook.drawee.generic.RoundingParams
import com.vk.dto.notifications.NotificationEntity
import com.vk.imageloader.ImageSize
import com.vk.imageloader.view.VKImageView

/**
 * A row of a notification's pictures (the photos or people it names), each size square with
 * padding between, at most maxCount; a tap on one goes to onClick. Hidden while there are none.
 */
class AttachmentsView(
        context: Context,
        private val size: Int,
        private val padding: Int,
        private val maxCount: Int,
        private val onClick: () -> Unit
) : ViewGroup(context) {

    /**
     * Each assignment rebuilds all child views, keeping at most maxCount of them. Each image has
     * rounded corners whose radius is padding, loads the 36dp picture and calls the same onClick.
     * With none, the view is INVISIBLE, and onMeasure gives it size 0.
     */
    var notification: List<NotificationEntity>? = null
        set(value) {
            field = value
            removeAllViews()
            value?.take(maxCount)?.forEach { entity ->
                addView(VKImageView(context).apply {
                    hierarchy.roundingParams = RoundingParams.fromCornersRadius(padding.toFloat())
                    load(NotificationView.getImageUrl(entity, ImageSize.SIZE_36DP))
                    setOnClickListener { onClick() }
                })
            }
            visibility = if (childCount > 0) VISIBLE else INVISIBLE
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        for (i in 0 until childCount) getChildAt(i).measure(spec, spec)
        // Width is n*size plus the gaps between images. For example, with 3 images, size 36 and
        // padding 4: 3*36 + 2*4 = 116.
        val width = if (childCount == 0) 0 else childCount * size + (childCount - 1) * padding
        // The width is clipped to the size the parent offers, so images past that edge are cut
        // off.
        setMeasuredDimension(Math.min(width, MeasureSpec.getSize(widthMeasureSpec)), if (childCount == 0) 0 else size)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            // Images are placed from the view's left edge, each size+padding after the one before.
            val x = i * (size + padding)
            getChildAt(i).layout(x, 0, x + size, size)
        }
    }
}
