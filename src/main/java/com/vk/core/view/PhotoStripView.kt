package com.vk.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.vk.core.util.Screen
import com.vk.imageloader.view.VKCircleImageView

/**
 * A row of round photos, each laid over the one before it: the people who liked, bought or are
 * friends in common.
 */
class PhotoStripView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    /** How far along a photo's width the next one starts: 1 lays them side by side. */
    private var overlapOffset = 1f
    private var photoPadding = 0

    fun setOverlapOffset(offset: Float) {
        overlapOffset = offset
        requestLayout()
    }

    /** The gap kept around each photo, in pixels. */
    fun setPadding(padding: Int) {
        photoPadding = padding
        for (i in 0 until childCount) {
            getChildAt(i).setPadding(padding, padding, padding, padding)
        }
    }

    /** Keeps exactly count photo places. */
    fun setCount(count: Int) {
        while (childCount < count) {
            val photo = VKCircleImageView(context)
            photo.setPadding(photoPadding, photoPadding, photoPadding, photoPadding)
            addView(photo)
        }
        while (childCount > count) {
            removeViewAt(childCount - 1)
        }
    }

    fun load(index: Int, url: String?) {
        (getChildAt(index) as VKCircleImageView).load(url)
    }

    @JvmOverloads
    fun setPhotos(urls: List<String?>, count: Int = urls.size) {
        setCount(count)
        for (i in 0 until count) {
            load(i, urls.getOrNull(i))
        }
    }

    /** The photos of the urls; the spacing is the strip's own overlap, so the given one is not read. */
    fun setImages(urls: List<String?>, spacing: Int) {
        setPhotos(urls)
    }

    fun clear() {
        setCount(0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            Screen.dp(32)
        } else {
            View.MeasureSpec.getSize(heightMeasureSpec)
        }
        val spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        for (i in 0 until childCount) {
            getChildAt(i).measure(spec, spec)
        }
        val width = if (childCount == 0) 0 else size + ((childCount - 1) * size * overlapOffset).toInt()
        setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), size)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val size = b - t
        for (i in 0 until childCount) {
            val left = (i * size * overlapOffset).toInt()
            getChildAt(i).layout(left, 0, left + size, size)
        }
    }
}
