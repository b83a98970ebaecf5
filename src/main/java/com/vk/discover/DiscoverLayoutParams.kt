package com.vk.discover

import android.support.v7.widget.GridLayoutManager
import android.util.DisplayMetrics
import com.vk.dto.common.ImageSize
import com.vk.dto.discover.DiscoverItem

/**
 * How a discover item lays out in the discover grid: whether it takes the grid's whole width, and
 * its card's width over its height.
 */
class DiscoverLayoutParams(val isFullWidth: Boolean = false, val aspectRatio: Float = 1f) {

    /** The grid's columns the item takes. */
    val span: Int
        get() = if (isFullWidth) columnCount() else 1

    companion object {
        /** The discover grid's columns. */
        @JvmStatic
        fun columnCount(): Int = 2

        /** Each item takes one column. */
        @JvmStatic
        fun spanSizeLookup(): GridLayoutManager.SpanSizeLookup = GridLayoutManager.DefaultSpanSizeLookup()

        /** The size of the item's picture closest to the screen's width; null without a picture. */
        @JvmStatic
        fun imageSize(displayMetrics: DisplayMetrics, item: DiscoverItem): ImageSize? =
                item.image?.getClosestSizeByWidth(displayMetrics.widthPixels)
    }
}
